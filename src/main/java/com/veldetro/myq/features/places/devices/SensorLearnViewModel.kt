package com.veldetro.myq.features.places.devices

import android.os.Handler
import androidx.lifecycle.ViewModel
import com.veldetro.myq.common.SingleLiveEvent
import com.veldetro.network.framework.model.deviceservice.DeviceDto
import com.veldetro.utility.helpers.Logger
import myq.sdk.ApiRegistry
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
        private val networkClient: ApiCommunicator = MyQTools.getNetworkClient(),
        private val state: TextPair = MyQTools.getState(),
        private val tracker: DeviceAnalyticsTracker = ApiRegistry.trackerApi.getDeviceTracker(),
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
     * Set only by the timeout. Once true, NOT_READY answers stop triggering retries.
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
        networkClient.setSensorLearning(object : DoorControlApi.StatusListener {
            override fun onInProgress() {
                // The 5000 ms timer starts only when the first request reports in progress.
                // Retries then run until success, failure or timeout.
                handler.postDelayed(timeoutRunnable, 5000)
                setSensorLearningModeWithRetry()
            }

            override fun onFailure(b: Boolean) {
                Logger.debugObject(this, "Set Sensor Learning failed.")
                finishLearning(false)
            }

            override fun onNotReady() {
                Logger.debugObject(this, "Set Sensor Learning not ready.")
                finishLearning(false)
            }

            override fun onSuccess() {
                Logger.debugObject(this, "Set Sensor Learning successful.")
                finishLearning(true)
            }
        })
    }

    private fun finishLearning(success: Boolean) {
        // Removing the timer stops the timeout from calling finishLearning a second time after a
        // real answer.
        handler.removeCallbacks(timeoutRunnable)
        learningState.o(false)
        learnFinished.o(success)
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
        val device: DeviceDto? = deviceApi.getDevice(state.first)
        // A null label is passed when no device matches state.first.
        networkClient.findVgdos(device?.getLabel(), object : DoorControlApi.PairingCallback {
            override fun onVgdoFound(deviceId: String) {
                saveDeviceIdAndStart(deviceId)
            }

            override fun onNoVgdoFound() {
                learningState.o(false)
                noVgdoFound.call()
                Logger.debugObject(this, "No VGDOs were found")
            }

            override fun onNotReady() {
                learningState.o(false)
                gatewayNotReady.call()
            }
        })
    }

    private fun startLearning() {
        // This one should take a while, because it might have to bring the VGDO out of sleep. If it gets a
        // NOT_READY, it should try again up to five seconds
        learningState.o(true)
        setSensorLearningMode()
    }

    private fun setSensorLearningModeWithRetry() {
        networkClient.getV6DeviceApi().setSensorLearning(object : DoorControlApi.StatusListener {
            // Progress reports are ignored here. Only the timer started by the first request
            // limits the retries.
            override fun onInProgress() {}

            override fun onFailure(b: Boolean) {
                Logger.verboseObject(this, "Set Sensor Learning failed.")
                finishLearning(false)
            }

            override fun onNotReady() {
                Logger.verboseObject(this, "Set Sensor Learning not ready.")
                if (!isTimedOut) {
                    // Retries immediately with no delay until another answer arrives or the
                    // 5-second timer fires.
                    setSensorLearningModeWithRetry()
                }
            }

            override fun onSuccess() {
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
        val device: DeviceDto? = deviceApi.getDevice(state.first)
        // The error is dropped when no device matches state.first.
        if (device != null) {
            // Report the error
            val errorDto: DeviceAnalyticsTracker.DeviceErrorAnalyticsDto =
                    DeviceAnalyticsTracker.DeviceErrorAnalyticsDto(device.getDeviceType(), error)
            tracker.trackDeviceError(errorDto)
        }
    }

    companion object
}
