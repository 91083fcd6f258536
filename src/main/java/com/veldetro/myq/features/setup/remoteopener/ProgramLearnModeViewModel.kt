/*
 * Starts learn mode for one remote on a coroutine tied to the ViewModel's lifetime, and reports
 * through three observable streams: a progress flag, an error message and a navigation event. The
 * flag is set true before the call and false after it returns, whatever the result.
 */
package com.veldetro.myq.features.setup.remoteopener

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.veldetro.myq.common.SingleLiveEvent
import kotlinx.coroutines.launch
import myq.sdk.ApiRegistry
import myq.sdk.external.api.DeviceQueryApi

/**
 * Enters the learn mode.
 */
class ProgramLearnModeViewModel(
    private val remoteId: String?,
    private val setupDeviceApi: DeviceQueryApi = ApiRegistry.deviceInfoApi
) : ViewModel() {

    private val learnModeInProgress = MutableLiveData(false)

    private val message = SingleLiveEvent<String>()

    private val navigateEvent = SingleLiveEvent<Unit>()

    fun getMessage(): LiveData<String> = message

    fun getLearnModeInProgress(): LiveData<Boolean> = learnModeInProgress

    fun getNavigateEvent(): LiveData<Unit> = navigateEvent

    fun enterLearnMode() {
        viewModelScope.launch {
            // A null remoteId ends the coroutine before the progress flag changes, so nothing is
            // shown or emitted.
            remoteId ?: return@launch
            learnModeInProgress.value = true
            val result = setupDeviceApi.enterLearnMode(remoteId)
            if (result.isSuccess) {
                navigateEvent.call()
            } else {
                result.onError { message.value = it }
            }
            learnModeInProgress.value = false
        }
    }
}
