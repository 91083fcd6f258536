/*
 * Asks the q-link service to take a device out of learn mode under the current account, then
 * republishes the callback's boolean on result for observers.
 */
package com.veldetro.myq.features.qlink.viewmodel

import androidx.lifecycle.ViewModel
import com.veldetro.myq.common.SingleLiveEvent
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.communication.method.LearnModeCommands
import myq.sdk.data.model.Device2
import myq.sdk.external.api.AccountApi

class QLinkDisableViewModel : ViewModel() {

    private val qLinkService: LearnModeCommands = MyQTools.networkClient.qLinkService

    private val api: AccountApi = ApiRegistry.accountApi
    val result = SingleLiveEvent<Boolean>()

    fun sendQLinkCommand(device: Device2) {
        qLinkService.exitLearnMode(api.accountId,
            device.serialNumber, object :
                LearnModeCommands.LearnModeCallback {
                override fun onResult(statusCode: Boolean) {
                    // postValue can be called from any thread, so it does not matter which thread
                    // runs this callback.
                    result.postValue(statusCode)
                }
            })
    }
}
