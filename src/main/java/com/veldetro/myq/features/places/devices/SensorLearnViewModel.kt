package com.veldetro.myq.features.places.devices

import android.os.Handler
import androidx.lifecycle.ViewModel
import com.veldetro.myq.common.SingleLiveEvent
import com.veldetro.utility.helpers.Logger
import myq.sdk.ApiRegistry
import myq.sdk.data.model.Device2
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.communication.ApiCommunicator
import myq.sdk.common.misc.communication.method.DoorControlApi
import myq.sdk.data.model.TextPair
import myq.sdk.external.api.DeviceApi
import myq.sdk.internal.api.tracker.analytics.DeviceAnalyticsTracker

/**
 * Dependencies default to the global singletons and can be replaced in tests. startLearnMode
 * reuses a stored VGDO id or searches for one, then requests sensor learning. It retries on
 * NOT_READY until an answer arrives or the timeout fires.
 */
class SensorLearnViewModel(
        private val networkClient: ApiCommunicator = MyQTools.networkClient,
        private val state: TextPair = MyQTools.state,
        private val tracker: DeviceAnalyticsTracker = ApiRegistry.trackerApi.deviceAnalyticsTracker,
        private val deviceApi: DeviceApi = ApiRegistry.getDeviceApi()
) : ViewModel() {

    /**
     * True while a learn request is outstanding. Reset to false on every finish and on the no-VGDO
     * and not-ready outcomes.
     */
    val learningState = SingleLiveEvent<Boolean>()
    val noVgdoFound = SingleLiveEvent<Void>()
    val gatewayNotReady = SingleLiveEvent<Void>()
    val learnFinished = SingleLiveEvent<Boolean>()

    /**
     * Set true only by the timeout and cleared when a learn attempt starts. Once true, NOT_READY
     * answers stop triggering retries.
     */
    private var isTimedOut = false

    /**
     * The no-argument Handler binds to the current thread's looper, so this must be constructed on
     * a looper thread.
     */
    private val handler = Handler()
    private val timeoutRunnable = Runnable {
        isTimedOut = true
        finishLearning(false)
    }

    /**
     * Requests sensor learning mode and waits for the VGDO to get into Learn mode
     */
    private fun setSensorLearningMode() {
        networkClient.v6DeviceApi.startSensorLearning(object : DoorControlApi.StatusListener {
            override fun onStarted() {
                // The 5000 ms timer starts only when the first request reports in progress.
                // Retries then run until success, failure or timeout.
                handler.postDelayed(timeoutRunnable, 5000)
                setSensorLearningModeWithRetry()
            }

            override fun onFailure(b: Boolean) {
                Logger.debugObject(this, "Set Sensor Learning failed.")
                finishLearning(false)
            }

            override fun onNotReadyToLearn() {
                Logger.debugObject(this, "Set Sensor Learning not ready.")
                finishLearning(false)
            }

            override fun onReadyToLearn() {
                Logger.debugObject(this, "Set Sensor Learning successful.")
                finishLearning(true)
            }
        })
    }

    private fun finishLearning(success: Boolean) {
        // Removing the timer stops the timeout from calling finishLearning a second time after a
        // real answer.
        handler.removeCallbacks(timeoutRunnable)
        learningState.value = false
        learnFinished.value = success
    }

    /**
     * Saves off the VGDO id and starts sensor learning
     *
     * @param deviceId ID of VGDO
     */
    private fun saveDeviceIdAndStart(deviceId: String) {
        // Storing the id in state.second lets the next startLearnMode skip the search.
        state.second = deviceId

        startLearning()
    }

    fun startLearnMode() {
        // Check if we already found a VGDO
        val vgdoId: String? = state.second
        // Both null and empty mean no VGDO has been found yet.
        if (!vgdoId.isNullOrEmpty()) {
            // VGDO was already found
            saveDeviceIdAndStart(vgdoId)
            return
        }

        // Find VGDOs in range
        val device: Device2? = deviceApi.findDeviceBySerial(state.first)
        // A null label is passed when no device matches state.first.
        networkClient.generalApi.startPairing(device?.label, object : DoorControlApi.PairingCallback {
            override fun onDeviceAvailable(deviceId: String) {
                saveDeviceIdAndStart(deviceId)
            }

            override fun onNoDeviceAvailable() {
                learningState.value = false
                noVgdoFound.call()
                Logger.debugObject(this, "No VGDOs were found")
            }

            override fun onFailure() {
                learningState.value = false
                gatewayNotReady.call()
            }
        })
    }

    private fun startLearning() {
        // This one should take a while, because it might have to bring the VGDO out of sleep. If it gets a
        // NOT_READY, it should try again up to five seconds
        learningState.value = true
        isTimedOut = false
        setSensorLearningMode()
    }

    private fun setSensorLearningModeWithRetry() {
        networkClient.v6DeviceApi.checkSensorLearning(object : DoorControlApi.StatusListener {
            // Progress reports are ignored here. Only the timer started by the first request
            // limits the retries.
            override fun onStarted() {}

            override fun onFailure(b: Boolean) {
                Logger.verboseObject(this, "Set Sensor Learning failed.")
                finishLearning(false)
            }

            override fun onNotReadyToLearn() {
                Logger.verboseObject(this, "Set Sensor Learning not ready.")
                if (!isTimedOut) {
                    // Retries immediately with no delay until another answer arrives or the
                    // 5-second timer fires.
                    setSensorLearningModeWithRetry()
                }
            }

            override fun onReadyToLearn() {
                Logger.verboseObject(this, "Set Sensor Learning successful.")
                finishLearning(true)
            }
        })
    }

    /**
     * Reports an error to the tracking API using the given message
     * @param error Error message
     */
    fun reportError(error: String) {
        // Find the device we're currently working on
        val device: Device2? = deviceApi.findDeviceBySerial(state.first)
        // The error is dropped when no device matches state.first.
        if (device != null) {
            // Report the error
            val errorDto: DeviceAnalyticsTracker.DeviceErrorAnalyticsDto =
                    DeviceAnalyticsTracker.DeviceErrorAnalyticsDto(device.deviceType, error)
            tracker.trackDeviceError(errorDto)
        }
    }

    companion object
}
