/*
 * Sends the enter-learn-mode request for one opener serial number inside viewModelScope and
 * publishes the outcome as LiveData. inProgress is set to true before the request and back to
 * false after it, whether it succeeds or fails. Completion and error text are sent through
 * SingleLiveEvent, so each is delivered as a one-shot event.
 */
package com.veldetro.myq.features.setup.motorpairing

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.veldetro.myq.common.SingleLiveEvent
import kotlinx.coroutines.launch
import myq.sdk.ApiRegistry
import myq.sdk.external.api.DeviceQueryApi

class AutomaticLearnModeViewModel(
    private val gdoSerialNumber: String,
    private val setupDeviceApi: DeviceQueryApi = ApiRegistry.getDeviceInfoApi()
) : ViewModel() {

    private val inProgress = MutableLiveData(false)
    private val errorMessage = SingleLiveEvent<String>()
    private val doneEvent = SingleLiveEvent<Unit>()

    fun enterLearnMode() {
        // The coroutine is cancelled when the view model is cleared.
        viewModelScope.launch {
            inProgress.value = true
            val result = setupDeviceApi.enterLearnMode(gdoSerialNumber)
            if (result.isSuccess) {
                doneEvent.call()
            } else {
                // On failure, the error text reaches observers only through the block that onError
                // runs.
                result.onError {
                    errorMessage.value = it
                }
            }
            // Reached after both branches, so the fragment's loading dialog is always dismissed
            // once the request ends.
            inProgress.value = false
        }
    }

    fun getLearnModeInProgress(): LiveData<Boolean> {
        return inProgress
    }

    fun getErrorMessage(): LiveData<String> {
        return errorMessage
    }

    fun getDoneEvent(): LiveData<Unit> {
        return doneEvent
    }
}
