/*
 * A view model for finding a dealer and then saving or replacing it. Four search methods
 * (location, id, name, zip code) share one flow: clear the list, cancel the earlier search, run
 * the API call on the default dispatcher, then publish the results and the error and empty flags
 * through LiveData on the main scope. A dealer chosen through setFlowType or setSelectedDealer is
 * later added or removed by saveSelectedDealer, which fires one-shot navigation or message events.
 * The step and flowType fields together pick the header title and subtitle.
 */
package com.veldetro.myq.features.dealer

import android.app.Application
import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.common.SingleLiveEvent
import com.veldetro.myq.features.multiuser.invitation.abstraction.BaseHeaderSequenceViewModel
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.utils.feature.FeatureFlags
import myq.sdk.data.model.DealerRecord
import myq.sdk.data.model.Device2
import myq.sdk.external.api.AccountApi3
import myq.sdk.external.api.AnalyticsApi
import myq.sdk.external.api.DeviceApi
import myq.sdk.external.api.DeviceLocationApi
import myq.sdk.external.api.ProfileApi
import myq.sdk.external.api.model.ApiError
import myq.sdk.external.api.model.ApiResult
import myq.sdk.internal.api.tracker.kochava.KochavaTracker
import myq.sdk.internal.api.tracker.analytics.DealerAnalyticsTracker

class FindDealerViewModel @JvmOverloads constructor(application: Application = MyQTools.application, private val dealerApi: DeviceLocationApi = ApiRegistry.dealerApi, private val diagnosticsApi: AccountApi3 = ApiRegistry.diagnosticsApi, private val defaultDispatcher: CoroutineDispatcher = Dispatchers.Default, private val features: FeatureFlags = MyQTools.features, private val trackerApi: AnalyticsApi = ApiRegistry.trackerApi, private val profileApi: ProfileApi = ApiRegistry.profileApi, private val deviceApi: DeviceApi = ApiRegistry.deviceApi) : BaseHeaderSequenceViewModel(application) {
    /**
     * Picks the title on the search step, and decides whether saveSelectedDealer removes the
     * dealer (REPLACE) or adds it (ADD and FIND).
     */
    enum class FlowType {
        ADD,  //adding our first/another dealer
        FIND,  //just looking around
        REPLACE //attempting to replace a dealer.
    }

    /**
     * Nothing in this class changes step; callers set it, and it picks the header strings in
     * getTitleResId and getSubtitleResId.
     */
    enum class Step {
        SEARCH_FOR_DEALER,  //searching for a dealer
        ADD_TECH_ID,  //adding a technician id
        SAVE_YOUR_DEALER,  //saving the dealer
        ON_SITE_TECHNICIAN
    }

    companion object

    /**
     * All four searches share this one job. When a newer search cancels it, the older coroutine's
     * await throws CancellationException, so that older search ends without writing any results or
     * flags.
     */
    private var searchJob: Deferred<ApiResult<ApiError, List<DealerRecord>>>? = null
    val dealers: MutableLiveData<List<DealerRecord>> = MutableLiveData()
    val noDealersFound: MutableLiveData<Boolean> = MutableLiveData()
    val inProgress: MutableLiveData<Boolean> = MutableLiveData()
    val hasError: MutableLiveData<Boolean> = MutableLiveData()
    val selectedDealer: MutableLiveData<DealerRecord?> = MutableLiveData()
    /**
     * Only an invalid zip code sets this to true, and only reset clears it.
     */
    private val _noResults: MutableLiveData<Boolean> = MutableLiveData()
    val noResults: LiveData<Boolean>
        get() = _noResults
    /**
     * A successful save emits true here once, for one-shot navigation.
     */
    private val _navigationEvent: SingleLiveEvent<Boolean> = SingleLiveEvent()
    val navigationEvent: LiveData<Boolean>
        get() = _navigationEvent
    private val _messageEvent: SingleLiveEvent<String> = SingleLiveEvent()
    val messageEvent: LiveData<String>
        get() = _messageEvent
    var isLocationRequested = false
    var skipDialogs = false
    var isLocationSearch = false
    var flowType: FlowType = FlowType.ADD
        private set
    var step: Step = Step.SEARCH_FOR_DEALER
    /**
     * The hint string depends only on the profile's isPending flag.
     */
    val zipConnectionHintRes: Int
        get() = if (profileApi.isPending) {
            R.string.find_dealer_they_will_have_name_zip_connection
        } else {
            R.string.find_dealer_they_will_have_name_postal_code_connection
        }

    val currentDealer: DealerRecord?
        get() = selectedDealer.value

    /**
     * Returns true as soon as any device's serial number gives a non-empty filterDevicesByType
     * result; with no devices it returns false.
     */
    fun hasDealerDevices(): Boolean {
        return deviceApi.getAllDevices().any { device: Device2 -> deviceApi.filterDevicesByType(device.serialNumber).isNotEmpty() }
    }

    /**
     * A null dealer keeps the earlier selection rather than clearing it.
     */
    fun setFlowType(flowType: FlowType, dealer: DealerRecord? = null) {
        this.flowType = flowType
        if (dealer != null) {
            selectedDealer.value = dealer
        }
    }

    val isPremium: Boolean
        get() = profileApi.isPremium

    /**
     * @param zipCode the zip code to validate
     * @return true if the zip code is valid
     */
    private fun isValidZipCode(zipCode: String): Boolean {
        // Non-premium profiles accept any string made only of digits, and an empty string passes
        // too because all() is true on no characters.
        if (!isPremium) return zipCode.all { c: Char -> c.isDigit() }
        // Premium profiles need exactly six characters alternating uppercase letter and digit,
        // because matches() tests the whole string: "K1A0B1" passes, while "K1A 0B1" and "k1a0b1"
        // fail.
        val regex = "[A-Z][0-9][A-Z][0-9][A-Z][0-9]"
        return zipCode.matches(regex.toRegex())
    }

    fun findDealerByDeviceLocation(location: Location) {
        // The list is emptied before the launch, so observers see the old results cleared straight
        // away.
        var dealerResults: List<DealerRecord> = mutableListOf()
        noDealersFound.value = false
        dealers.value = dealerResults
        viewModelScope.launch {
            searchJob?.cancel()
            inProgress.value = true
            searchJob = async(defaultDispatcher) {
                dealerApi.getDevicesNearLocation(location)
            }
            // Calls the API on defaultDispatcher and waits here; if a newer search cancels this
            // job, execution stops at this point.
            val dealerResponse = searchJob?.await()
            // On failure the list stays empty and only hasError is set.
            if (dealerResponse is ApiResult.Success) {
                dealerResults = dealerResponse.data.toMutableList()
                dealers.value = dealerResults
                hasError.value = false
            } else {
                hasError.value = true
            }
            // isLocationSearch is set for both success and failure; only a valid zip search resets
            // it to false.
            isLocationSearch = true
            // After a search, noDealersFound is true for zero matches and for a failed call
            // alike.
            noDealersFound.value = dealerResults.isEmpty()
            inProgress.value = false
        }
    }

    /**
     * Follows the same flow as the location search, but leaves isLocationSearch untouched.
     */
    fun findDealerById(id: String) {
        var dealerResults: List<DealerRecord> = mutableListOf()
        noDealersFound.value = false
        dealers.value = dealerResults
        viewModelScope.launch {
            searchJob?.cancel()
            inProgress.value = true
            searchJob = async(defaultDispatcher) {
                dealerApi.getDevicesForUser(id)
            }
            val dealerResponse = searchJob?.await()
            if (dealerResponse is ApiResult.Success) {
                dealerResults = dealerResponse.data.toMutableList()
                dealers.value = dealerResults
                hasError.value = false
            } else {
                hasError.value = true
            }
            noDealersFound.value = dealerResults.isEmpty()
            inProgress.value = false
        }
    }

    /**
     * Follows the same flow, but returns before any request when the name is blank.
     */
    fun findDealerByName(name: String) {
        var dealerResults: List<DealerRecord> = mutableListOf()
        noDealersFound.value = false
        dealers.value = dealerResults
        viewModelScope.launch {
            searchJob?.cancel()
            // A blank name makes no request. The list stays empty and noDealersFound stays false.
            if (name.trim().isBlank()) {
                inProgress.value = false
                return@launch
            }
            inProgress.value = true
            searchJob = async(defaultDispatcher) {
                dealerApi.getDevicesForGroup(name)
            }
            val dealerResponse = searchJob?.await()
            if (dealerResponse is ApiResult.Success) {
                dealerResults = dealerResponse.data.toMutableList()
                dealers.value = dealerResults
                hasError.value = false
            } else {
                hasError.value = true
            }
            noDealersFound.value = dealerResults.isEmpty()
            inProgress.value = false
        }
    }

    fun findDealerRecordsByZipCode(zipCode: String) {
        var dealerResults: List<DealerRecord> = mutableListOf()
        noDealersFound.value = false
        dealers.value = dealerResults
        viewModelScope.launch {
            searchJob?.cancel()
            // An invalid zip code makes no request: _noResults becomes true, while noDealersFound
            // stays false and hasError keeps its last value.
            if (isValidZipCode(zipCode)) {
                inProgress.value = true
                searchJob = async(defaultDispatcher) {
                    dealerApi.getDevicesForAccount(zipCode)
                }
                val dealerResponse = searchJob?.await()
                if (dealerResponse is ApiResult.Success) {
                    dealerResults = dealerResponse.data.toMutableList()
                    dealers.value = dealerResults
                    hasError.value = false
                } else {
                    hasError.value = true
                }
                isLocationSearch = false
                noDealersFound.value = dealerResults.isEmpty()
            } else {
                _noResults.value = true
            }
            inProgress.value = false
        }
    }

    /**
     * hasError, isLocationSearch and the flow type are left as they are.
     */
    fun reset() {
        dealers.value = listOf()
        // Cancelling stops a pending search from writing its results after the reset.
        searchJob?.cancel()
        noDealersFound.value = false
        inProgress.value = false
        selectedDealer.value = null
        _noResults.value = false
    }

    fun saveSelectedDealer() {
        // inProgress is set before the launch, so it is already true when this call returns.
        inProgress.value = true
        viewModelScope.launch {
            // get the selected dealer
            val dealer = currentDealer
            // With no dealer selected, nothing is sent and no event fires.
            if (dealer == null) {
                inProgress.value = false
                return@launch
            }
            // get the service result
            val result = if (flowType === FlowType.REPLACE) {
                diagnosticsApi.removeDevice(dealer)
            } else {
                diagnosticsApi.addDevice(dealer)
            }
            // perform the response routing
            if (result is ApiResult.Success) {
                val kochavaTracker = trackerApi.kochavaTracker
                kochavaTracker.trackEvent(KochavaTracker.EventName.ADD_MY_DEALER.value, dealer.dealerName)
                trackerApi.logAddDealer()
                _navigationEvent.value = true
                if (features.isDealerPromptEnabled()) {
                    diagnosticsApi.logout()
                }
            } else if (result is ApiResult.Failure) {
                val errorType = result.errorType
                _messageEvent.value = errorType.message
                val dealerTracker = trackerApi.dealerTracker
                dealerTracker.trackDealerError(if (flowType === FlowType.REPLACE) DealerAnalyticsTracker.DealerErrorType.DELETE_DEALER_ERROR else DealerAnalyticsTracker.DealerErrorType.UPDATE_DEALER_ERROR)
            }
            // Runs after either branch, so the spinner ends whether the save succeeded or not.
            inProgress.value = false
        }
    }

    fun setSelectedDealer(dealer: DealerRecord?) {
        selectedDealer.value = dealer
    }

    /**
     * Only the search step falls back to the subtitle from the base class.
     */
    override fun getSubtitleResId(): Int {
        return when (step) {
            Step.ADD_TECH_ID -> R.string.ask_for_tech_id_or_skip
            Step.SAVE_YOUR_DEALER -> R.string.save_in_my_dealer_section
            Step.ON_SITE_TECHNICIAN -> R.string.on_site_technician_subtitle
            Step.SEARCH_FOR_DEALER -> super.getSubtitleResId()
        }
    }

    /**
     * On the search step the title follows flowType: for example, REPLACE shows
     * my_dealer_locate_new_dealer.
     */
    override fun getTitleResId(): Int {
        return when (step) {
            Step.ADD_TECH_ID -> R.string.add_technician_id
            Step.SAVE_YOUR_DEALER -> R.string.save_your_dealer
            Step.ON_SITE_TECHNICIAN -> R.string.on_site_technician_title
            Step.SEARCH_FOR_DEALER -> when (flowType) {
                FlowType.ADD -> R.string.my_dealer_add_a_dealer
                FlowType.REPLACE -> R.string.my_dealer_locate_new_dealer
                FlowType.FIND -> R.string.find_dealer
            }
        }
    }
}
