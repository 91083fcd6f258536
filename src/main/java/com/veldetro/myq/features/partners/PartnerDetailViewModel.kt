/*
 * Loads data for two partner screens. Each request method raises the shared loading flag and runs
 * its API call in viewModelScope. The result goes either to that screen's own event or to the
 * common error event, and then the flag is cleared. Observers get only the read-only LiveData
 * views, so the mutable holders stay private to this class.
 */
package com.veldetro.myq.features.partners

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.veldetro.myq.common.SingleLiveEvent
import kotlinx.coroutines.launch
import myq.sdk.ApiRegistry
import myq.sdk.data.model.PromoEligibility
import myq.sdk.data.model.delivery.amazonkey.AmazonKeyStatus
import myq.sdk.external.api.AccountStatusApi
import myq.sdk.external.api.AmazonKeyQueryApi

/**
 * Both APIs default to ApiRegistry instances, and callers may pass other implementations in their
 * place.
 */
class PartnerDetailViewModel(
    private val amazonKeyApi: AmazonKeyQueryApi = ApiRegistry.deliveryIntegrationAltApi,
    private val deliveryIntegrationApi: AccountStatusApi = ApiRegistry.deliveryIntegrationApi
) : ViewModel() {
    private val amazonKeyData = SingleLiveEvent<AmazonKeyStatus>()
    private val walmartData = SingleLiveEvent<PromoEligibility>()
    private val errorMessageData = SingleLiveEvent<String>()
    private val loadingState = MutableLiveData(false)

    val errorMessage: LiveData<String> = errorMessageData
    val isLoading: LiveData<Boolean> = loadingState
    val amazonKey: LiveData<AmazonKeyStatus> = amazonKeyData
    val walmartLink: LiveData<PromoEligibility> = walmartData

    fun requestAmazonScreen() {
        // Uses value rather than postValue because this runs before the coroutine starts, on the
        // thread that LiveData's setValue requires (the main thread), so observers see true at
        // once.
        loadingState.value = true
        viewModelScope.launch {
            amazonKeyApi.fetchAmazonKey().apply {
                onSuccess { amazonKeyData.value = it }
                // This API reports the error as the message string itself, while the Walmart call
                // reports an object whose message is read.
                onError { errorMessageData.value = it }
            }
            // Runs after whichever callback fired, so the flag is cleared after both success and
            // error.
            loadingState.postValue(false)
        }
    }

    fun requestWalmartScreen() {
        loadingState.value = true
        viewModelScope.launch {
            deliveryIntegrationApi.getStatusSummary().apply {
                onSuccess { walmartData.value = it }
                onError { errorMessageData.value = it.message }
            }
            loadingState.postValue(false)
        }
    }
}
