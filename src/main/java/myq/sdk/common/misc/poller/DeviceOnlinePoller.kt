package myq.sdk.common.misc.poller

import myq.sdk.common.misc.DeviceManager
import myq.sdk.common.misc.communication.bluetooth.TimeoutConfig
import myq.sdk.data.model.Device2
import myq.sdk.data.model.communication.Communication

/**
 * A [DeviceManagerPoller] that polls the online status of a particular [Device2]. Once the device
 * reports that status, the respective [DeviceOnlineListener] is notified.
 *
 * @property broadcastId The Bluetooth broadcast ID of the device being polled for status.
 * @property listener The listener to notify in response to success or timeout of polling.
 */
open class DeviceOnlinePoller(config: TimeoutConfig,
    deviceManager: DeviceManager, private val broadcastId: String, private val listener: DeviceOnlineListener) :
    DeviceManagerPoller(deviceManager, config) {
    /**
     * Callbacks reporting the outcome of the online polling.
     */
    interface DeviceOnlineListener {
        /**
         * Called when the polled device is reported online by the [deviceManager].
         */
        fun onSuccess()

        /**
         * Called when the total timeout for the poller expires.
         */
        fun onTimeout()
    }
    /**
     * Called when the device list has been refreshed by the [deviceManager]. If the request succeeded and the
     * device with [broadcastId] is known to the [deviceManager] and online, polling stops and [DeviceOnlineListener.onSuccess] is called.
     *
     * @param deviceList The list of devices retrieved from the server.
     */
    override fun onDevicesLoaded(response: Communication.ApiResult, deviceList: List<Device2>?) {
        // The permit is released before the checks, so every response resets the failure count.
        recordSuccess()
        val device = deviceManager.findDeviceByName(broadcastId)

        // Online here means the device is found by broadcastId and reports hasUniqueId after a
        // response that passes isEmptyError.
        if (response.isEmptyError() && device != null && device.hasUniqueId) {
            stop()
            listener.onSuccess()
        }
    }
    /**
     * When the total timeout expires the `onTimeout` method of [DeviceOnlineListener] is invoked.
     */
    override fun onTotalTimeoutExpired() {
        // Polling stops before the listener is notified.
        stop()
        listener.onTimeout()
    }
}
