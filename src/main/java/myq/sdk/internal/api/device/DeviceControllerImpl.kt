/*
 * Turns a device's own state into a command for its type and reports the outcome through a
 * callback, keeping a shared device store in step. updateDeviceSettings reads the device's first
 * state, then routes doors to the door-opener commands, lamps to the garage commands and locks to
 * the lock service. Door and lamp replies go through createCommandCallback and lock replies
 * through createLockCallback. Both write the device into deviceDataSource on success before
 * calling back, so getDevicesFlow reflects the sent state. Every collaborator defaults to a shared
 * MyQTools instance and can be replaced through the constructor.
 */
package myq.sdk.internal.api.device

import kotlinx.coroutines.flow.Flow
import myq.sdk.common.DoorState
import myq.sdk.common.DoorState.Companion.toDoorStates
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.communication.bluetooth.BluetoothDeviceManager
import myq.sdk.common.misc.communication.common.api.devices.DeviceLockApi
import myq.sdk.common.misc.communication.method.DeviceCommands
import myq.sdk.common.misc.communication.method.GarageCommands
import myq.sdk.data.model.Device2
import myq.sdk.data.model.communication.Communication
import myq.sdk.data.model.devices.DoorDevice
import myq.sdk.data.model.devices.LampDevice
import myq.sdk.data.model.devices.LockDevice
import myq.sdk.external.api.device.model.DeviceModelPlaceholder
import myq.sdk.external.api.device.model.ErrorInfo
import myq.sdk.internal.api.ApiResult
import myq.sdk.internal.api.device.datasource.DeviceDataSource
import myq.sdk.internal.api.device.datasource.DeviceDataSourceImpl

/**
 * Implementation of the [DeviceApi] interface.
 * Responsible for sending device commands to the server as well as keeping device status up to date.
 */
internal class DeviceControllerImpl(
    private val gdo: DeviceCommands = MyQTools.networkClient.doorOpenerCommands,
    private val lamp: GarageCommands = MyQTools.networkClient.userDevicesApi,
    private val lock: DeviceLockApi = MyQTools.lockServiceHelper,
    private val deviceDataSource: DeviceDataSource<Device2> = DeviceDataSourceImpl(MyQTools.deviceManager),
    private val bluetoothDeviceManager: BluetoothDeviceManager = MyQTools.bluetoothDeviceManager
) : DeviceApi {

    override fun updateDeviceSettings(
        device: Device2,
        callback: (ApiResult<ErrorInfo, DeviceModelPlaceholder>) -> Unit
    ) {
        // The first state the device carries is treated as the target to send, so the caller sets
        // it on the device before this call.
        val state = device.deviceCommon.toDoorStates().first()
        // Only these three subtypes send anything; any other Device2 matches no branch and the
        // callback is never invoked. In the lock branch the smart cast supplies the LockDevice
        // that sendLockCommand needs.
        when (device) {
            is DoorDevice -> sendGarageDoorCommand(state, device, callback)
            is LampDevice -> sendLampCommand(state, device, callback)
            is LockDevice -> sendLockCommand(state, device, callback)
        }
    }

    /**
     * The answer comes wholly from the data source: true when it already holds a state for this
     * device.
     */
    override fun isDeviceSupported(device: Device2): Boolean {
        return deviceDataSource.containsState(device)
    }

    override fun getDevicesFlow(): Flow<List<Device2>> {
        return deviceDataSource.data
    }

    private fun storeDevice(device: Device2) {
        deviceDataSource.updateState(device)
    }

    private fun sendGarageDoorCommand(
        state: DoorState,
        device: Device2,
        callback: (ApiResult<ErrorInfo, DeviceModelPlaceholder>) -> Unit
    ) {
        when (state) {
            // An OPEN door gets openDevice. Every other state, including unknown ones, goes to
            // closeDevice.
            DoorState.OPEN -> gdo.openDevice(
                device,
                createCommandCallback(
                    callback,
                    device
                )
            )

            else -> gdo.closeDevice(device, createCommandCallback(callback, device))
        }
    }

    private fun sendLampCommand(
        state: DoorState,
        device: Device2,
        callback: (ApiResult<ErrorInfo, DeviceModelPlaceholder>) -> Unit
    ) {
        // States other than ON and OFF send no command and fail at once with an empty error message.
        when (state) {
            // ON maps to rebootGarage and OFF to closeGarage; both replies share
            // createCommandCallback.
            DoorState.ON -> lamp.rebootGarage(
                device,
                createCommandCallback(callback, device)
            )

            DoorState.OFF -> lamp.closeGarage(
                device,
                createCommandCallback(callback, device)
            )

            else -> callback(ApiResult.Error(ErrorInfo("")))
        }
    }

    private fun sendLockCommand(
        state: DoorState,
        device: LockDevice,
        callback: (ApiResult<ErrorInfo, DeviceModelPlaceholder>) -> Unit
    ) {
        when (state) {
            // LOCKED calls setRemoteAccess and UNLOCKED calls setRemoteEnabled. Each passes the
            // serial number and whether the lock is connectable, which createLockCallback checks
            // again on reply.
            DoorState.LOCKED -> lock.setRemoteAccess(
                device.serialNumber,
                device.isConnectable(), createLockCallback(callback, device)
            )

            DoorState.UNLOCKED -> lock.setRemoteEnabled(
                device.serialNumber,
                device.isConnectable(), createLockCallback(callback, device)
            )

            else -> callback(ApiResult.Error(ErrorInfo("")))
        }
    }

    private fun createCommandCallback(
        callback: (ApiResult<ErrorInfo, DeviceModelPlaceholder>) -> Unit,
        device: Device2
    ): Communication.ResultCallback {
        // An empty error counts as success. The device, still holding the state that was sent, is
        // stored first so the flow updates, and then the caller gets an empty placeholder.
        // Otherwise the error message is passed on and nothing is stored.
        return Communication.ResultCallback { result ->
            if (result.isEmptyError()) {
                storeDevice(device)
                callback(ApiResult.Success(DeviceModelPlaceholder()))
            } else {
                callback(ApiResult.Error(ErrorInfo(result.errorMessage)))
            }
        }
    }

    private fun createLockCallback(
        callback: (ApiResult<ErrorInfo, DeviceModelPlaceholder>) -> Unit,
        device: LockDevice
    ): DeviceLockApi.ActionCallback {
        return object : DeviceLockApi.ActionCallback {
            override fun onResult(success: Boolean, message: String?) {
                if (success) {
                    // A connectable lock counts as changed once the service succeeds. Otherwise
                    // the same first state is applied over Bluetooth, and that call's Boolean
                    // decides whether the device is stored.
                    val isChanged = if (device.isConnectable()) {
                        true
                    } else {
                        val state = device.deviceCommon.toDoorStates().first()
                        bluetoothDeviceManager.actuateDevice(device, state)
                    }
                    if (isChanged) {
                        storeDevice(device)
                    }
                    // Success is reported even when the Bluetooth step returns false; only storage
                    // depends on isChanged.
                    callback(ApiResult.Success(DeviceModelPlaceholder()))
                } else {
                    // A null message becomes an empty string in the error.
                    callback(ApiResult.Error(ErrorInfo(message ?: "")))
                }
            }
        }
    }
}
