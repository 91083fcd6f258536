package myq.sdk.common.misc.poller

import myq.sdk.common.misc.communication.ApiCommunicator
import myq.sdk.common.misc.communication.bluetooth.TimeoutConfig
import myq.sdk.common.misc.communication.method.DeviceMethods
import myq.sdk.data.model.devices.CameraDevice

/**
 * A specific implementation of [Poller] that polls a single device on a regular interval, and notifies its
 * listener once the device's state is no longer pending or the request fails.
 */
open class DevicePoller(
    private val deviceId: String,
    private val serialNumber: String?,
    private val networkClient: ApiCommunicator,
    private val onUpdateComplete: DevicePollListener
) : Poller(defaultConfig) {

    /**
     * An interface for listeners that want to be notified when the polling of a single device is complete.
     */
    interface DevicePollListener {
        /**
         * Indicates if the underlying operation, such as a command or query, was successful.
         *
         * @param success True if the operation was successful, false otherwise.
         */
        fun onFinished(success: Boolean)
    }

    companion object {
        /**
         * This config is shared by every instance; the other timeout fields keep the TimeoutConfig
         * defaults.
         */
        private val defaultConfig = TimeoutConfig(6500)
    }
    /**
     * Makes a network request to get the device's current state and notify the [onUpdateComplete] listener.
     */
    override fun makePollRequest() {
        // Every response releases the permit, successful or not, so failures count only responses
        // that never arrive.
        networkClient.eventsLegacyApi.getDeviceInfo(
            CameraDevice.getSerialSuffix(deviceId),
            DeviceMethods.createAuthHeaders(serialNumber)
        ) { success, response ->
            recordSuccess()

            if (success) {
                // A successful response whose upgrade is still in progress keeps polling.
                val isComplete = !response.status.isUpgradeInProgress
                if (isComplete) {
                    finishPoll(true)
                }
            } else {
                finishPoll(false)
            }
        }
    }

    /**
     * Stops the polling and notifies the listener that the operation is finished.
     */
    private fun finishPoll(success: Boolean) {
        // Polling stops before the listener is told, so the listener can start new work without
        // this poller still scheduled.
        stop()
        onUpdateComplete.onFinished(success)
    }

    /**
     * Stops the polling and notifies the listener that the operation has failed.
     */
    override fun onStop() {
        // Running out of retries is reported as an unsuccessful operation.
        finishPoll(false)
    }
}
