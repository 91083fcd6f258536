package myq.sdk.common.misc.poller

import myq.sdk.common.misc.DeviceManager
import myq.sdk.common.misc.communication.bluetooth.TimeoutConfig
import myq.sdk.data.model.Device2
import myq.sdk.data.model.communication.Communication

/**
 * A [DeviceManagerPoller] that listens for the removal of a device from the system.
 *
 * @param deviceId The ID of the device to watch for removal.
 * @param listener Notified when the device is gone or when the total timeout expires.
 */
open class DeviceRemovalPoller(
    config: TimeoutConfig,
    deviceManager: DeviceManager,
    private val deviceId: String,
    private val listener: DeviceRemovalListener
) : DeviceManagerPoller(deviceManager, config) {

    /**
     * A listener interface for callbacks related to the device removal process.
     */
    interface DeviceRemovalListener {
        /**
         * Called when the device has been successfully removed from the deviceManager.
         */
        fun onDeviceRemoved()

        /**
         * Called when the total timeout for the poller expires.
         */
        fun onTimeout()
    }

    /**
     * Called after the device list has been loaded by the [deviceManager].
     *
     * This implementation checks if the device with [deviceId] is still known to the [deviceManager].
     *
     * @param deviceList The list of devices retrieved from the server.
     */
    override fun onDevicesLoaded(response: Communication.ApiResult, deviceList: List<Device2>?) {
        // The device counts as removed once deviceManager can no longer find it; the passed list
        // is not consulted.
        if (deviceManager.findDevice(deviceId) == null) {
            stop()
            listener.onDeviceRemoved()
        }

        // The permit is released on every response, even after stopping, so only missing responses
        // count toward retries.
        recordSuccess()
    }

    /**
     * Called when the total timeout for the poller expires. This is used to detect if the device
     * was not removed within the allotted time.
     */
    override fun onTotalTimeoutExpired() {
        // The listener is told before polling stops.
        listener.onTimeout()
        stop()
    }
}
