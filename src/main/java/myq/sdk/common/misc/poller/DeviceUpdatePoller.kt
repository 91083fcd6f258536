package myq.sdk.common.misc.poller

import myq.sdk.common.misc.DeviceManager
import myq.sdk.common.misc.communication.bluetooth.TimeoutConfig
import myq.sdk.data.model.Device2
import myq.sdk.data.model.communication.Communication

/**
 * A [DeviceManagerPoller] that keeps polling until the [deviceManager] returns a non-empty device list.
 *
 * @property deviceUpdates The listener notified with the loaded devices, or when the retries run out.
 * @param maxRetries The maximum number of retries for the poller.
 */
open class DeviceUpdatePoller(deviceManager: DeviceManager,
                              private val deviceUpdates: DeviceUpdateListener, maxRetries: Int = 10) :
    DeviceManagerPoller(deviceManager, TimeoutConfig(1500, maxRetries = maxRetries)) {

    /**
     * Defines the callbacks for the execution of the [DeviceUpdatePoller].
     */
    interface DeviceUpdateListener {
        /**
         * Called when a non-empty device list is loaded.
         *
         * @param devices The list of devices as loaded.
         */
        fun onUpdate(devices: List<Device2>)

        /**
         * Called when the maximum number of retries for an attempt to query for a device is exhausted.
         */
        fun onTimeout()
    }
    /**
     * Called after the device list has been loaded by the [deviceManager].
     *
     * @param deviceList The list of devices retrieved from the server.
     */
    override fun onDevicesLoaded(resultCode: Communication.ApiResult?, deviceList: List<Device2>?) {
        // A null or empty list keeps polling. No permit is released here, so each later cycle
        // waits out responseTimeoutMs and counts one failure. With the default 10 retries, onStop
        // runs on the tenth failure.
        if (deviceList?.isNotEmpty() == true) {
            stop()
            deviceUpdates.onUpdate(deviceList)
        }
    }
    /**
     * Called when the maximum number of failures is reached. This is used to stop the polling
     * and notify the listener of a timeout.
     */
    override fun onStop() {
        // Polling stops before the listener hears of the timeout.
        stop()
        deviceUpdates.onTimeout()
    }
}
