/*
 * Registers an installer through an OperationApi and exposes the outcome to the UI as three
 * read-only LiveData streams: progress, error text and a payload-free completion event.
 * registerInstaller raises the progress flag before the call. The result callback lowers it before
 * dispatching success or error, so progress is cleared whichever way the call ends.
 */
package com.veldetro.myq.features.account

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.veldetro.myq.common.SingleLiveEvent
import myq.sdk.ApiRegistry
import myq.sdk.external.api.OperationApi

class InstallerViewModel(
    private val installerApi: OperationApi = ApiRegistry.installerApi,
) : ViewModel() {

    private val errorMessage = SingleLiveEvent<String>()
    private val inProgress = SingleLiveEvent<Boolean>()
    private val completedEvent = SingleLiveEvent<Void>()

    val errorMessage_: LiveData<String>
        get() = errorMessage
    val inProgress_: LiveData<Boolean>
        get() = inProgress
    val completed: LiveData<Void>
        get() = completedEvent

    fun registerInstaller(techId: String, companyType: String, employeeName: String) {
        inProgress.value = true

        // runOperation takes companyType first, then techId and employeeName, which differs from
        // this method's parameter order.
        installerApi.runOperation(companyType, techId, employeeName) { result ->
            inProgress.value = false
            result.onSuccess {
                completedEvent.call()
            }
            result.onError { error ->
                errorMessage.value = error.message
            }
        }
    }
}
