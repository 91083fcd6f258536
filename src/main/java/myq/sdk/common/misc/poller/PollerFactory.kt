/*
 * Builds each poller type from its dependencies, so callers get a configured instance from one
 * place. Each method only passes its arguments to a constructor. The caller owns the returned
 * poller and must start and stop it. Several names differ from the type they return, so pick by
 * return type: createTimerPoller gives a ConnectionModePoller, createLockTimerPoller a
 * DeviceOnlinePoller, createDevicePoller a DeviceRemovalPoller, and createFailurePoller a
 * DeviceUpdatePoller.
 */
package myq.sdk.common.misc.poller

import myq.sdk.common.misc.DeviceManager
import myq.sdk.common.misc.communication.ApiCommunicator
import myq.sdk.common.misc.communication.bluetooth.StatePollCallback
import myq.sdk.common.misc.communication.bluetooth.PinPollCallback
import myq.sdk.common.misc.communication.bluetooth.TimeoutConfig
import myq.sdk.common.misc.communication.common.api.devices.DeviceLockApi

object PollerFactory {
    fun createUpdatePoller(
        deviceId: String,
        deviceSn: String?,
        networkClient: ApiCommunicator,
        onUpdateComplete: DevicePoller.DevicePollListener
    ): DevicePoller = DevicePoller(deviceId, deviceSn, networkClient, onUpdateComplete)

    fun createDevicePoller(
        config: TimeoutConfig,
        deviceManager: DeviceManager,
        deviceId: String,
        listener: DeviceRemovalPoller.DeviceRemovalListener
    ): DeviceRemovalPoller = DeviceRemovalPoller(config, deviceManager, deviceId, listener)

    /**
     * Builds the same type as the retries variant below, but passes no maxRetries.
     */
    fun createFailurePoller(
        deviceManager: DeviceManager,
        deviceFailure: DeviceUpdatePoller.DeviceUpdateListener
    ): DeviceUpdatePoller = DeviceUpdatePoller(deviceManager, deviceFailure)

    fun createFailurePollerWithRetries(
        deviceManager: DeviceManager,
        deviceFailure: DeviceUpdatePoller.DeviceUpdateListener,
        maxRetries: Int
    ): DeviceUpdatePoller = DeviceUpdatePoller(deviceManager, deviceFailure, maxRetries)

    fun createTimerPoller(
        config: TimeoutConfig,
        deviceManager: DeviceManager,
        lockId: String,
        listener: ConnectionModePoller.ConnectionModeListener
    ): ConnectionModePoller = ConnectionModePoller(config, deviceManager, lockId, listener)

    fun createLockTimerPoller(
        config: TimeoutConfig,
        deviceManager: DeviceManager,
        lockId: String,
        listener: DeviceOnlinePoller.DeviceOnlineListener
    ): DeviceOnlinePoller = DeviceOnlinePoller(config, deviceManager, lockId, listener)

    /**
     * Named for Bluetooth, yet it returns the DeviceStatePoller, which polls through the
     * DeviceManager.
     */
    fun createBluetoothDevicePoller(
        config: TimeoutConfig,
        deviceManager: DeviceManager,
        deviceId: String,
        listener: StatePollCallback
    ): DeviceStatePoller = DeviceStatePoller(config, deviceManager, deviceId, listener)

    /**
     * Takes serialNumber and pinId first but passes config first to the constructor, so the
     * argument order differs between factory and class.
     */
    fun createLockCommandPoller(
        serialNumber: String,
        pinId: String,
        config: TimeoutConfig,
        lockServiceHelper: DeviceLockApi,
        listener: PinPollCallback
    ): LockOperationPoller = LockOperationPoller(config, serialNumber, pinId, lockServiceHelper, listener)

    /**
     * Takes the same inputs as createLockCommandPoller, but returns the poller that reports only
     * "Failed" statuses or fetch errors.
     */
    fun createLockCommandPollerWithListener(
        serialNumber: String,
        pinId: String,
        config: TimeoutConfig,
        lockServiceHelper: DeviceLockApi,
        listener: LockFailurePoller.Listener
    ): LockFailurePoller = LockFailurePoller(config, serialNumber, pinId, lockServiceHelper, listener)

    /**
     * The state and tracker keep their constructor defaults, MyQTools.state and
     * ApiRegistry.trackerApi.
     */
    fun createSensorPairingPoller(
        selectedDeviceId: String,
        networkClient: ApiCommunicator,
        listener: SensorPairingPoller.SensorListener
    ): SensorPairingPoller = SensorPairingPoller(selectedDeviceId, networkClient, listener)
}
