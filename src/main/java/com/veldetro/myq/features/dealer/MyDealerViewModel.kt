/*
 * Loads a user's dealer state and exposes it to the UI: a health-report flag, the current dealer
 * and, when allowed, a nearest ("traced") dealer, plus loading, error and not-paired signals.
 * loadData runs the lookups one after another in a single coroutine and wraps them in the loading
 * flag. The dealer fields are plain properties set by the private request helpers, while observers
 * learn of results through the found events. Both delete methods call the diagnostics API and, on
 * success, rerun loadData; on failure they post the error message.
 */
package com.veldetro.myq.features.dealer

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.veldetro.myq.common.SingleLiveEvent
import kotlinx.coroutines.launch
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.utils.feature.FeatureFlags
import myq.sdk.data.model.DealerRecord
import myq.sdk.external.api.AnalyticsApi
import myq.sdk.external.api.DeviceLocationApi
import myq.sdk.external.api.AccountApi3
import myq.sdk.external.api.model.ApiResult
import myq.sdk.internal.api.tracker.analytics.DealerAnalyticsTracker
import myq.sdk.internal.api.tracker.kochava.KochavaTracker

/**
 * Each dependency defaults to a shared instance from ApiRegistry or MyQTools, so callers can pass
 * their own.
 */
class MyDealerViewModel(
    private val dealerApi: DeviceLocationApi = ApiRegistry.dealerApi,
    private val diagnosticsApi: AccountApi3 = ApiRegistry.diagnosticsApi,
    private val tracker: AnalyticsApi = ApiRegistry.trackerApi,
    private val features: FeatureFlags = MyQTools.features,
) : ViewModel() {
    private val loading: MutableLiveData<Boolean> = MutableLiveData()
    private val dealerFound: SingleLiveEvent<Boolean> = SingleLiveEvent()
    private val tracedDealerFound: SingleLiveEvent<Boolean> = SingleLiveEvent()
    private val errorMessage: MutableLiveData<String> = MutableLiveData()
    private val healthReports: MutableLiveData<Boolean> = MutableLiveData()
    private val dealerNotPaired: MutableLiveData<Boolean> = MutableLiveData()

    fun getErrorMessage(): LiveData<String> = errorMessage

    /**
     * A plain field, not LiveData, so changing it does not notify observers; dealerFound is what
     * signals a fresh lookup.
     */
    private var dealer: DealerRecord? = null
    fun getDealer() = dealer
    fun hasDealer() = dealer != null

    private var tracedDealer: DealerRecord? = null
    fun getTracedDealer() = tracedDealer

    /**
     * The order matters: requestDealerInformation must finish before canAddDealer reads hasDealer.
     * If a dealer exists or the prompt flag is off, tracedDealerFound is set to false without a
     * network call.
     */
    fun loadData() {
        loading.value = true

        viewModelScope.launch {
            requestHealthReports()
            requestDealerInformation()

            if (canAddDealer())
                requestTracedDealerInformation()
            else
                tracedDealerFound.value = false

            loading.value = false
        }
    }

    fun getDealerFound(): LiveData<Boolean> = dealerFound
    fun getTracedDealerFound(): LiveData<Boolean> = tracedDealerFound

    fun setDealer(dealer: DealerRecord?) {
        this.dealer = dealer
    }

    fun setTracedDealer(tracedDealer: DealerRecord?) {
        this.tracedDealer = tracedDealer
    }

    fun getHealthReports(): LiveData<Boolean> = healthReports

    /**
     * For example, with the flag on and no dealer this returns true; once a dealer is stored it
     * returns false.
     */
    fun canAddDealer(): Boolean = features.isDealerPromptEnabled() && !hasDealer()

    fun getLoading(): LiveData<Boolean> = loading

    fun getDealerNotPaired(): LiveData<Boolean> = dealerNotPaired

    /**
     * The dealer name is read before loadData runs, because the reload replaces the dealer field.
     * The event is tracked only when both the record and its name are non-null.
     */
    fun deleteDealer() {
        loading.value = true
        viewModelScope.launch {
            when (val response = diagnosticsApi.refreshAccount()) {
                is ApiResult.Success -> {
                    val dealer = getDealer()
                    dealer?.let {
                        it.dealerName?.let { dealerName ->
                            tracker.kochavaTracker.trackEvent(
                                KochavaTracker.EventName.DELETE_MY_DEALER.value,
                                dealerName
                            )
                        }
                    }
                    // loading is left true here because loadData sets it again and clears it when
                    // the reload ends.
                    loadData()
                }

                is ApiResult.Failure -> {
                    errorMessage.value = response.errorType.message
                    loading.value = false
                    tracker.dealerTracker.trackDealerError(DealerAnalyticsTracker.DealerErrorType.DELETE_DEALER_ERROR)
                }
            }
        }
    }

    /**
     * Unlike deleteDealer, this neither sets loading nor tracks an analytics error on failure.
     */
    fun deleteTracedDealer() {
        viewModelScope.launch {
            when (val response = diagnosticsApi.logout()) {
                is ApiResult.Success -> {
                    loadData()
                }

                is ApiResult.Failure -> {
                    errorMessage.value = response.errorType.message
                }
            }
        }
    }

    /**
     * On failure the dealer is cleared, so hasDealer turns false and the next step in loadData may
     * look up a nearest dealer.
     */
    private suspend fun requestDealerInformation() {
        val result = dealerApi.getCurrentDevice()
        result.fold({ dealer ->
            setDealer(dealer)
            dealerFound.value = true
        }, { error ->
            setDealer(null)
            errorMessage.value = error.message
            dealerFound.value = false
            tracker.dealerTracker.trackDealerError(DealerAnalyticsTracker.DealerErrorType.EXISTING_DEALER_ERROR)
        })
    }

    private suspend fun requestHealthReports() {
        val result = diagnosticsApi.hasSession()
        // A failed call is treated as no health reports and posts no error message.
        result.fold({ healthReports.value = it }, { healthReports.value = false })
    }

    private suspend fun requestTracedDealerInformation() {
        val result = dealerApi.getNearestDevice()
        // A nearest dealer is kept only when its name is non-empty and isFromRaltedex is true;
        // anything else clears it and reports not found.
        result.fold({ tracedDealer ->
            if (tracedDealer?.dealerName?.isNotEmpty() == true && tracedDealer.isFromRaltedex) {
                setTracedDealer(tracedDealer)
                tracedDealerFound.value = true
            } else {
                setTracedDealer(null)
                tracedDealerFound.value = false

                // A null record is not flagged as unpaired; only a present record with
                // isFromRaltedex false sets dealerNotPaired.
                if (tracedDealer?.isFromRaltedex == false)
                    dealerNotPaired.value = true
            }
        }, { error ->
            setTracedDealer(null)
            errorMessage.value = error.message
            tracedDealerFound.value = false
        })
    }
}
