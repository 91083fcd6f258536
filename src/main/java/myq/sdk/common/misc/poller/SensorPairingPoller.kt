/*
 * Polls a device with a query command until the sensor reports connected, then calls onPaired. A
 * query failure, onStop, or 60 seconds since start without a connection ends with onError instead.
 * The finished flag lets the listener fire at most once per run. A stop made while unfinished also
 * sends cancelDeviceRequest, at most once per instance.
 */
package myq.sdk.common.misc.poller

import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.communication.ApiCommunicator
import myq.sdk.common.misc.communication.bluetooth.TimeoutConfig
import myq.sdk.common.misc.communication.method.DoorControlApi
import myq.sdk.data.model.TextPair
import myq.sdk.external.api.AnalyticsApi

open class SensorPairingPoller(
    private val selectedDeviceId: String,
    private val networkClient: ApiCommunicator,
    private val sensorListener: SensorListener,
    private val toolState: TextPair = MyQTools.state,
    private val tracker: AnalyticsApi = ApiRegistry.trackerApi
) :
    Poller(DEFAULT_CONFIG) {
    interface SensorListener {
        fun onPaired()
        fun onError(error: ErrorCause)
    }

    data class ErrorCause(val message: String)

    /**
     * Set the first time stop sends cancelDeviceRequest.
     */
    private var unpairRequested: Boolean = false
    private var finished: Boolean = false
    /**
     * Wall-clock milliseconds set in start; isTimedOut measures TIMEOUT from this point.
     */
    private var startTime: Long = 0

    /**
     * Goes through reportError, which does nothing once finished is set.
     */
    override fun onStop() {
        reportError("Sensor pairing timeout.")
    }

    override fun makePollRequest() {
        // Each poll sends a command for the selected device, and the reply comes back on
        // queryCallback.
        networkClient.generalApi.sendCommand(selectedDeviceId, "false", queryCallback)
    }

    override fun start() {
        finished = false
        // The hub tracker sends the workflow-started event with the selected device (the state's
        // second value), when set.
        toolState.second?.let { tracker.hubSetupTracker.trackWorkflowStarted(it) }
        // Reset on each start, so a restarted poller gets a fresh 60-second window.
        startTime = System.currentTimeMillis()
        super.start()
    }

    private val queryCallback: DoorControlApi.QueryCallback = object : DoorControlApi.QueryCallback {
        override fun onNotConnected() {
            // While not yet connected, polling goes on until TIMEOUT has passed since start; after
            // that, the timeout is reported.
            if (isTimedOut()) {
                reportError("Sensor pairing timeout.")
            } else {
                recordSuccess()
            }
        }

        override fun onConnected() {
            // Ignores a late connected reply that arrives after an error or an earlier pairing.
            if (finished) return
            stop()
            finished = true
            sensorListener.onPaired()
        }

        override fun onFailure() {
            reportError("Sensor communicating error.")
        }
    }

    override fun stop() {
        super.stop()
        // cancelDeviceRequest is sent at most once per instance; unpairRequested is never reset, even by
        // start.
        if (!finished && !unpairRequested) {
            unpairRequested = true
            networkClient.cancelDeviceRequest(selectedDeviceId)
        }
    }

    private fun isTimedOut(): Boolean {
        val currentTime = System.currentTimeMillis()
        // The comparison is strict, so a reply exactly 60000 ms after start still counts as in
        // time.
        return currentTime > startTime + TIMEOUT
    }

    private fun reportError(error: String) {
        // Stops first, then marks finished, then notifies. Because finished is still false during
        // stop, cancelDeviceRequest is sent if it was not sent before.
        if (finished) return
        stop()
        finished = true
        sensorListener.onError(ErrorCause(error))
    }

    companion object {
        /**
         * 60 * 1000 = 60000 ms, the pairing window checked by isTimedOut, kept apart from
         * DEFAULT_CONFIG.
         */
        private const val TIMEOUT = (60 * 1000).toLong()
        private val DEFAULT_CONFIG = TimeoutConfig(1000)
    }
}
