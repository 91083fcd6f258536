/*
 * Polls interactor.registerHub for one gateway every 10 seconds until a result ends the update.
 * NOT_REQUIRED raises the completion event and TIMEOUT raises the error event, and either one
 * stops the loop. The running loop is held in pollingJob, so a new startPolling call replaces it.
 * Because it runs in viewModelScope, it also ends when the view model is cleared.
 */
package com.veldetro.myq.features.setup.smartgaragehub

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.veldetro.myq.common.SingleLiveEvent
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.features.setup.smartgaragehub.SmartGarageHubSetup
import myq.sdk.data.model.RequestState

class SetupHubUpdatingFirmwareViewModel(private val interactor: SmartGarageHubSetup = MyQTools.setupHubFirmwareUpdateInteractor) : ViewModel() {

    private val updateCompleteSignal = SingleLiveEvent<Void>()
    val updateCompleteEvent: LiveData<Void> get() = updateCompleteSignal

    private val updateErrorSignal = SingleLiveEvent<Void>()
    val updateErrorEvent: LiveData<Void> get() = updateErrorSignal

    private var pollingJob: Job? = null

    /**
     * The signal fires before the state is returned, and the loop then uses the same state to
     * decide whether to stop. For example, TIMEOUT calls updateErrorSignal and the loop cancels
     * itself. Any other state is returned with no signal.
     */
    suspend fun checkIfUpdateIsComplete(id: String): RequestState {
        val result = interactor.registerHub(id)

        if (result == RequestState.NOT_REQUIRED) {
            updateCompleteSignal.call()
            return result
        }
        if (result == RequestState.TIMEOUT) {
            updateErrorSignal.call()
            return result
        }

        return result
    }

    fun startPolling(gatewayId: String) {
        // Cancelling first means a repeated call never leaves two loops polling.
        pollingJob?.cancel()

        // For a blank id, the previous job is still cancelled above, but no new job starts and no
        // event is ever raised.
        if (gatewayId.isNotBlank()) {
            pollingJob =
                viewModelScope.launch {
                    while (isActive) {
                        val state = checkIfUpdateIsComplete(gatewayId)
                        if (state == RequestState.NOT_REQUIRED || state == RequestState.TIMEOUT) {
                            // Cancelling its own context makes isActive false, so the while loop
                            // ends after this pass.
                            coroutineContext.cancel()
                        } else {
                            // The 10000 ms wait is cancellable, so clearing the view model during
                            // the wait ends the loop without another check.
                            delay(10000)
                        }
                    }
                }
        }
    }
}
