/*
 * Renames a device on the server and, on success, copies the new name into the locally cached
 * device. renameDevice looks the serial up in the device manager and picks one of four network
 * calls by device kind. Each call's response goes to a per-kind handler, which usually ends in
 * handleRenameResponse; that method updates the local name and reports to the caller's
 * RenameCallback. renameWithFallback adds a second step for garage doors: after the first response
 * it issues a follow-up rename that appends a suffix for tilt-sensor doors. The class keeps no
 * state between calls.
 */
package com.veldetro.communication.common

import com.veldetro.network.framework.model.vgdoservice.body.UpdateNameBody
import com.veldetro.utility.helpers.Logger
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.communication.common.CommandResult
import myq.sdk.data.model.Device2 as Device
import myq.sdk.data.model.communication.Communication.ApiResult
import myq.sdk.data.model.devices.DeviceType3
import myq.sdk.data.model.devices.DoorDevice
import myq.sdk.data.model.devices.property.DeviceProperties

class DeviceRenamer {

    /**
     * In the two-step garage-door path, only the follow-up outcome reaches this callback; the
     * first response is never passed to it.
     */
    interface RenameCallback {
        fun onResult(result: CommandResult)
    }

    /**
     * Passes an empty default name, so a garage-door response takes the plain handleRenameResponse
     * path with no suffix step.
     */
    fun rename(deviceSerial: String, newName: String, callback: RenameCallback) {
        renameDevice(deviceSerial, newName, callback, "")
    }

    fun renameWithFallback(
        deviceSerial: String,
        newName: String,
        callback: RenameCallback,
        falconCameraDefaultName: String
    ) {
        // A non-empty falconCameraDefaultName makes a garage-door rename continue into
        // applyDefaultNameSuffix; other device kinds ignore the value.
        renameDevice(deviceSerial, newName, callback, falconCameraDefaultName)
    }

    /**
     * Sends the rename request through the service that handles the given device.
     */
    private fun renameDevice(deviceSerial: String, newName: String, callback: RenameCallback, falconCameraDefaultName: String) {
        Logger.verboseMessage("Setting device name $deviceSerial to $newName")
        // The account id is read once and used by the lamp, garage-door and generic branches; the
        // VKP branch sends only the serial and name.
        val currentAccountId = MyQTools.accountManager.getSelectedAccountId()
        val device = MyQTools.deviceManager.findDevice(deviceSerial)
        // The branches are checked in order, so a device that is both a lamp and a garage door takes
        // the first. An unknown serial falls through to the generic call.
        when {
            // Lamps are renamed by device.deviceId rather than by the serial the caller passed.
            device != null && DeviceProperties.isLamp(device) -> MyQTools.networkClient.doorOpenerCommands
                .renameDevice(
                    currentAccountId,
                    device.deviceId,
                    UpdateNameBody(newName)
                ) { result: ApiResult ->
                    onGatewayRenameResponse(device, newName, callback, result)
                }

            device != null && DeviceProperties.isGarageDoor(device) -> MyQTools.networkClient
                .updateDeviceName(
                    device.deviceId,
                    currentAccountId,
                    newName
                ) { result: ApiResult ->
                    onFalconRenameResponse(falconCameraDefaultName, device, newName, callback, result)
                }

            // When device is null the safe call yields null, which never equals the type string,
            // so unknown serials always reach the else branch.
            device?.deviceType == DeviceType3.GATEWAY_VKP.mwString -> MyQTools.networkClient
                .deviceCommandApi
                .sendMessage(deviceSerial, newName) { result: ApiResult ->
                    onVkpRenameResponse(deviceSerial, newName, callback, result)
                }

            else -> MyQTools.networkClient
                .updateDeviceName(deviceSerial, currentAccountId, newName) { result: ApiResult ->
                    onPanelRenameResponse(deviceSerial, newName, callback, result)
                }
        }
    }

    /**
     * Uses device.deviceId as the key, so the local update looks the device up by that id rather
     * than by the caller's serial.
     */
    private fun onGatewayRenameResponse(
        device: Device,
        newName: String,
        callback: RenameCallback,
        result: ApiResult
    ) {
        handleRenameResponse(device.deviceId, newName, result, callback)
    }

    private fun onFalconRenameResponse(
        falconCameraDefaultName: String,
        device: Device,
        newName: String,
        callback: RenameCallback,
        result: ApiResult
    ) {
        // With a default name set, the first response only updates the local name. The callback
        // hears from applyDefaultNameSuffix instead, whether or not this first rename succeeded.
        if (falconCameraDefaultName.isNotEmpty()) {
            updateLocalName(device.deviceId, newName, result)
            applyDefaultNameSuffix(device, falconCameraDefaultName, callback)
        } else {
            handleRenameResponse(device.deviceId, newName, result, callback)
        }
    }

    private fun onVkpRenameResponse(
        deviceSerial: String,
        newName: String,
        callback: RenameCallback,
        result: ApiResult
    ) {
        handleRenameResponse(deviceSerial, newName, result, callback)
    }

    private fun onPanelRenameResponse(
        deviceSerial: String,
        newName: String,
        callback: RenameCallback,
        result: ApiResult
    ) {
        handleRenameResponse(deviceSerial, newName, result, callback)
    }

    private fun handleRenameResponse(
        deviceSerial: String,
        newName: String,
        result: ApiResult,
        callback: RenameCallback
    ) {
        updateLocalName(deviceSerial, newName, result)
        // For example, a result with an empty errorMessage gives an error flag of false, and the
        // first flag is isEmptyError as reported.
        val error = result.errorMessage.isNotEmpty()
        callback.onResult(CommandResult(result.isEmptyError, error, result.errorMessage))
    }

    private fun updateLocalName(deviceSerial: String, newName: String, result: ApiResult) {
        // Nothing changes locally on a failed call, and a serial not found in the device manager
        // is skipped.
        if (result.isEmptyError) {
            MyQTools.deviceManager.findDevice(deviceSerial)?.name = newName
        }
    }

    private fun applyDefaultNameSuffix(device: Device, suffix: String, callback: RenameCallback) {
        if (device is DoorDevice && device.isTiltSensorType) {
            // The old name is read after updateLocalName, so after a successful first rename it
            // may already hold the new name. For example, a name of Garage with a suffix of Cam
            // gives Garage Cam, and a null name gives just Cam.
            val oldName = device.name
            val newNameWithSuffix = if (oldName != null) {
                "%s %s".format(oldName, suffix)
            } else {
                suffix
            }
            // Going through rename passes an empty default name, so the follow-up response ends in
            // handleRenameResponse and no third request follows. A null serial is sent as an empty
            // string.
            this.rename(device.deviceSerial ?: "", newNameWithSuffix, callback)
        } else {
            // Non-door devices and doors without a tilt sensor get a result with both flags false,
            // and no second request is sent.
            callback.onResult(CommandResult(false, false))
        }
    }

    companion object {
    }
}
