/*
 * Handles naming during device setup and reports back to the UI only through one-shot
 * SingleLiveEvent signals. saveDeviceName renames a device through DeviceRenamer when the name has
 * changed, then starts pairing against the gateway whose id is MyQTools.state.first. The pairing
 * outcome becomes successSignal or failureSignal. saveGatewayName renames that gateway itself and
 * fires savedSignal. Rename failures in both paths go to errorMessage, as either the result's own
 * message or a fixed localized string.
 */
package com.veldetro.myq.features.setup

import androidx.lifecycle.ViewModel
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.communication.common.DeviceRenamer
import com.veldetro.myq.common.SingleLiveEvent
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.communication.common.CommandResult
import myq.sdk.common.misc.communication.method.DoorControlApi
import myq.sdk.data.model.Device2

class DeviceSetupViewModel() : ViewModel() {
    /**
     * Void-typed events carry no payload; observers react only to the fact that they fired.
     */
    val successSignal = SingleLiveEvent<Void>()
    val failureSignal = SingleLiveEvent<Void>()
    val errorMessage = SingleLiveEvent<String>()
    /**
     * Triggered when the name entered in the name device screen is empty
     */
    val emptyNameSignal = SingleLiveEvent<Void>()
    val savedSignal = SingleLiveEvent<Void>()

    /**
     * Checks run in order: an unknown id emits nothing, an unchanged name skips renaming and goes
     * straight to pairing, and an empty name fires emptyNameSignal. So an empty new name for a
     * device whose name is already empty goes to pairing, not to emptyNameSignal.
     */
    fun saveDeviceName(id: String, newName: String) {
        val device = Device2.findById(id)
        if (device != null) {
            if (device.name == newName) {
                refreshGateway()
            } else if (newName.isEmpty()) {
                emptyNameSignal.call()
            } else {
                DeviceRenamer().rename(
                    id,
                    newName,
                    object : DeviceRenamer.RenameCallback {
                        override fun onResult(responseStatus: CommandResult) {
                            if (responseStatus.isSuccess) {
                                refreshGateway()
                            } else if (responseStatus.isRetryable) {
                                // Retryable failures surface the server's message; all other
                                // failures use the SavingNameFailed string.
                                errorMessage.setValue(responseStatus.message)
                            } else {
                                errorMessage.setValue(MyQTools.application.applicationContext.resources.getText(R.string.SavingNameFailed).toString())
                            }
                        }
                    }
                )
            }
        }
    }

    private fun refreshGateway() {
        fetchGatewayDevice()
    }

    private fun fetchGatewayDevice() {
        // If the gateway id is not found, startPairing receives a null label.
        val gateway = Device2.findById(MyQTools.state.first)
        MyQTools.networkClient.generalApi.startPairing(
            gateway?.label,
            object : DoorControlApi.PairingCallback {
                // The returned device id is not used; only the fact of success is signalled.
                override fun onDeviceAvailable(vgdoDeviceId: String) {
                    successSignal.call()
                }

                override fun onFailure() {
                    failureSignal.call()
                }

                // No device available and outright failure both map to failureSignal, so observers
                // cannot tell them apart.
                override fun onNoDeviceAvailable() {
                    failureSignal.call()
                }
            }
        )
    }

    /**
     * Unlike saveDeviceName, there is no unchanged-name or empty-name check here, and an unknown
     * gateway id emits no signal at all.
     */
    fun saveGatewayName(name: String) {
        val id = MyQTools.state.first
        if (Device2.findById(id) != null) {
            val dr = DeviceRenamer()
            dr.rename(
                id,
                name,
                object : DeviceRenamer.RenameCallback {
                    override fun onResult(responseStatus: CommandResult) {
                        if (responseStatus.isSuccess) {
                            savedSignal.call()
                        } else if (responseStatus.isRetryable) {
                            errorMessage.setValue(responseStatus.message)
                        } else {
                            errorMessage.setValue(MyQTools.application.applicationContext.resources.getText(R.string.SavingNameFailed).toString())
                        }
                    }
                }
            )
        }
    }
}
