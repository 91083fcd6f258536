/*
 * Drives adding a Bluetooth lock to the account and confirms it afterwards, reporting outcomes
 * through single-shot live events. addLockToAccount connects with keys, and onDeviceStateChanged
 * starts the add request once the encrypted pipe is up. On success, onComplete installs a
 * device-list callback, and verifyLockStatus checks the lock's command status in that result.
 * Failures in that sequence delete the lock and emit false on verificationResult, while a
 * disconnect only emits false. registerListeners must run before addLockToAccount for these
 * callbacks to arrive, and unregisterListeners detaches both managers.
 */
package com.veldetro.myq.features.setup.lock

import androidx.lifecycle.ViewModel
import com.veldetro.bluetooth.framework.FailureReason
import com.veldetro.bluetooth.peripherals.DeviceType
import com.veldetro.myq.common.SingleLiveEvent
import com.veldetro.utility.helpers.Logger
import myq.sdk.ApiRegistry
import myq.sdk.common.DoorState
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.communication.bluetooth.BluetoothDeviceManager
import myq.sdk.common.misc.communication.bluetooth.EncryptedCommandManager
import myq.sdk.common.misc.communication.common.api.devices.DeviceLockApi
import myq.sdk.data.model.Device2
import myq.sdk.data.model.communication.Communication
import myq.sdk.data.model.devices.LockDevice
import myq.sdk.data.model.devices.property.DeviceProperties
import myq.sdk.external.api.DeviceApi
import myq.sdk.internal.api.tracker.analytics.toDeviceDto
import no.nordicsemi.android.support.v18.scanner.ScanResult

/**
 * Collaborators default to instances from MyQTools and ApiRegistry; the factory supplies only the
 * four identifiers.
 */
class LockSetupViewModel(
    private val serialNumber: String,
    private val deviceBroadcastId: String,
    private val deviceAddress: String,
    private val deviceName: String,
    private val bluetoothDeviceManager: BluetoothDeviceManager = MyQTools.bluetoothDeviceManager,
    private val encryptedPipeManager: EncryptedCommandManager = MyQTools.encryptedPipeManager,
    private val lockServiceHelper: DeviceLockApi = MyQTools.lockServiceHelper,
    private val deviceApi: DeviceApi = ApiRegistry.getDeviceApi()
) : ViewModel(), EncryptedCommandManager.CommandListener, BluetoothDeviceManager.DeviceStateListener {
    /**
     * Emits true once the added lock reports SUCCESS, and false when setup is aborted or this lock
     * disconnects or fails to connect.
     */
    val verificationResult = SingleLiveEvent<Boolean>()
    /**
     * These three fire for their Bluetooth state whatever device id the event carries.
     */
    val bluetoothOff = SingleLiveEvent<Boolean>()
    val locationDisabled = SingleLiveEvent<Boolean>()
    val bluetoothUnsupported = SingleLiveEvent<Boolean>()

    // After the encrypted pipe sequence, the lock must report a successful command execution; otherwise it is removed again.
    private fun verifyLockStatus(result: Communication.ApiResult, errors: List<Device2>?) {
        // Assigned on exactly one of the three failure paths before abortLockSetup; the success
        // path returns early instead.
        val error: String

        if (result.isEmptyError) {
            val device = Device2.findByBroadcastId(deviceBroadcastId)

            // A device that is not found, or found but not a lock device, ends in the abort path
            // below.
            if (device != null && DeviceProperties.isLockDevice(device)) {
                val lock = device as LockDevice
                val commandStatus = lock.commandStatus

                // Case is ignored, so a status of "success" also passes; any other value aborts
                // with that value in the message.
                if (commandStatus.equals(LockDevice.CommandStatus.SUCCESS.toString(), ignoreCase = true)) {
                    val analyticsApi = ApiRegistry.trackerApi
                    // Analytics for the new device are recorded only here, after the status is
                    // confirmed.
                    analyticsApi.kochavaTracker.setDeviceProfile(device)
                    analyticsApi.deviceAnalyticsTracker.trackDeviceAdded(device.toDeviceDto())
                    verificationResult.value = true
                    return
                }

                error = "Lock commandExecutionStatus is not SUCCESS, value is $commandStatus"
            } else {
                error = "Lock not found on querying device list, unable to verify commandExecutionStatus status"
            }
        } else {
            error = "Querying device list API returned error after encrypted pipe sequence complete"
        }

        abortLockSetup(error)
    }

    /**
     * False is emitted right after deleteLock starts, without waiting for its rename callback.
     */
    private fun abortLockSetup(error: String) {
        deleteLock(deviceBroadcastId, error)
        verificationResult.setValue(false)
    }

    fun registerListeners() {
        bluetoothDeviceManager.addListener(this)
        encryptedPipeManager.addListener(this)
    }

    fun unregisterListeners() {
        bluetoothDeviceManager.removeListener(this)
        encryptedPipeManager.removeListener(this)
    }

    override fun onComplete(id: String, status: Boolean, error: String, unpairRequired: Boolean) {
        Logger.debugObject(this, "onSequenceComplete: $id, $status, $error")
        // Managers report sequences for any device; only this setup's broadcast id is handled.
        if (deviceBroadcastId != id) {
            return
        }

        if (!status) {
            abortLockSetup("Encrypted pipe sequence failed: $error")
            return
        }

        // Verification waits for a later device-list result delivered through deviceApi's remote
        // callback instead of querying here.
        deviceApi.setRemoteCallback { result: Communication.ApiResult, errors: List<Device2>? ->
            verifyLockStatus(result, errors)
        }
    }

    override fun onDeviceStateChanged(deviceId: String?, state: DoorState, details: String?, lastScanResult: ScanResult?) {
        Logger.debugObject(this, "onBluetoothStateChanged: $deviceId, $state")
        when (state) {
            DoorState.ENCRYPTED_PIPE_ENABLED -> if (deviceBroadcastId == deviceId) {
                // The value returned by getDeviceName is passed to requestAddLock as the firmware
                // version.
                val firmwareVersion: String = bluetoothDeviceManager.getDeviceName(deviceBroadcastId)
                encryptedPipeManager.requestAddLock(serialNumber, deviceBroadcastId, deviceName, firmwareVersion, false)
            }

            DoorState.BLUETOOTH_NOT_SUPPORTED -> bluetoothUnsupported.call()

            DoorState.BLUETOOTH_OFF -> bluetoothOff.call()

            DoorState.BLUETOOTH_LOCATION_NOT_ENABLED -> locationDisabled.call()

            // A lost or failed connection for this lock reports false without deleting it, unlike
            // abortLockSetup.
            DoorState.BLUETOOTH_DISCONNECTED, DoorState.BLUETOOTH_CONNECT_FAILURE -> if (deviceBroadcastId == deviceId) {
                verificationResult.setValue(false)
            }

            else -> {}
        }
    }

    fun addLockToAccount() {
        Logger.debugObject(this, "addLockToAccount: $deviceBroadcastId, $deviceAddress, $deviceName")
        // Only opens the connection; the add request follows when ENCRYPTED_PIPE_ENABLED for this
        // id arrives in onDeviceStateChanged.
        bluetoothDeviceManager.connectWithKeys(DeviceType.LOCK_LOCKITRON, deviceBroadcastId, deviceAddress, null)
    }

    fun cancelAddOperation() {
        Logger.debugObject(this, "cancelAddOperation")
        // Cancels the pending encrypted request with the user-cancelled failure code; no event is
        // emitted here.
        encryptedPipeManager.cancelRequest(
            serialNumber,
            deviceBroadcastId,
            FailureReason.REASON_ENCRYPTED_COMMAND_USER_CANCELLED.value()
        )
    }

    private fun deleteLock(id: String, error: String) {
        Logger.debugObject(this, "delete lock")
        // The Bluetooth link is dropped first, then renameLock is called with the error text. Only
        // if that reports success is the device looked up again and removed by its label, and a
        // device no longer found is skipped.
        bluetoothDeviceManager.disconnectDevice(id)
        lockServiceHelper.renameLock(serialNumber, error, object : DeviceLockApi.PinCallback {
            override fun onResult(status: Boolean, msg: String?) {
                if (status) {
                    val device = Device2.findByBroadcastId(deviceBroadcastId)
                    if (device != null) {
                        deviceApi.removeDevice(device.label)
                    }
                }
            }
        })
    }

    /**
     * Handles a device-list result after the screen goes to the background. A failed query, a
     * missing device or a non-lock device leave everything as is, and only a lock whose status is
     * not SUCCESS is deleted. Unlike verifyLockStatus, it emits no event.
     */
    private fun checkLockOnBackground(result: Communication.ApiResult, errors: List<Device2>?) {
        if (!result.isEmptyError) {
            return
        }

        val device = Device2.findByBroadcastId(deviceBroadcastId)

        if (device == null || !DeviceProperties.isLockDevice(device)) {
            return
        }

        val lock = device as LockDevice
        val commandStatus = lock.commandStatus

        if (!commandStatus.equals(LockDevice.CommandStatus.SUCCESS.toString(), ignoreCase = true)) {
            deleteLock(
                deviceBroadcastId,
                "Provisioning screen goes into background and commandExecutionStatus is not SUCCESS"
            )
        }
    }

    /**
     * Installs checkLockOnBackground as deviceApi's remote callback for later device-list results.
     */
    fun registerBackgroundCheck() {
        deviceApi.setRemoteCallback { result: Communication.ApiResult, errors: List<Device2>? ->
            checkLockOnBackground(result, errors)
        }
    }

}
