/*
 * Holds the state of one camera's live stream screen and passes it to the view as single-fire
 * observable events. The camera is looked up by serial at construction, and its availability and
 * paired device id are read once. The integer state (0 at start, 1 ready, 2 unavailable, 3
 * otherwise) moves through setState, the network reply to sendStreamCommand and
 * onConnectionChanged, and each change is republished on statusLiveData. Sensor angles passed to
 * onOrientationChanged drive a portrait/landscape state machine that fires portrait or landscape
 * events, and lockOrientation can pin that machine to landscape. The setters for fullscreen,
 * audio, rotation and quality store a value and publish it, while wakeUp fetches device properties
 * in a coroutine and reports through nav or error.
 */
package com.veldetro.myq.features.live_stream

import android.content.pm.ActivityInfo
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.veldetro.myq.common.SingleLiveEvent
import com.veldetro.network.framework.model.tendservices.TendDeviceInfo
import kotlinx.coroutines.launch
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.communication.method.DeviceMethods
import myq.sdk.common.misc.view.LiveStreamView
import myq.sdk.data.model.Device2
import myq.sdk.data.model.devices.CameraDevice
import myq.sdk.external.api.DeviceApi
import myq.sdk.external.api.device.property.ext.isValidProperty

/**
 * Precondition: serialNumber must resolve through deviceApi to a CameraDevice, because init casts
 * the lookup result and throws otherwise.
 */
class LiveStreamViewModel2(
    private val serialNumber: String,
    private val deviceApi: DeviceApi = ApiRegistry.getDeviceApi()
) : ViewModel() {

    val deviceName: String?

    // The device shown under the stream (deviceName holds the id of the door the camera is attached
    // to); null while the camera has none or the list lacks it
    val gdoActuator: Device2?
        get() = deviceApi.findDeviceBySerial(deviceName)

    /**
     * Carries the state codes: 0 before any start, 1 ready, 2 when the camera is unavailable, and
     * 3 after any other stream command result.
     */
    private val statusLiveData = SingleLiveEvent<Int>()
    private val rotationLiveData = SingleLiveEvent<Int>()
    private val fullscreenLiveData = SingleLiveEvent<Boolean>()
    private val qualityLiveData = SingleLiveEvent<Int>()
    private val reconnectEvent = SingleLiveEvent<Void>()
    private val refreshEvent = SingleLiveEvent<Void>()
    private val stopEvent = SingleLiveEvent<Void>()
    private val portraitEvent = SingleLiveEvent<Void>()
    private val landscapeEvent = SingleLiveEvent<Void>()

    private val nav = SingleLiveEvent<Unit>()
    private val error = SingleLiveEvent<String>()

    private val viewConfig: LiveStreamView? = deviceApi.getDetailView()

    private var quality = 0
    private var state = 0
    private var rotation = 0
    var isLoading = false
    var isPaused  = false

    private var fullscreen = false
    private var audioEnabled = false
    private var orientationLocked = false

    /**
     * Current screen orientation as an ActivityInfo constant; onOrientationChanged enters either
     * landscape only from portrait, so moving from one landscape side to the other always passes
     * through portrait.
     */
    private var rotationState = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

    private var available = false

    private var firstRun = true

    /**
     * Consumed by onConnectionChanged: if it is set while the camera is available, the next
     * connection change moves the state to 1 and clears it.
     */
    var restartPending = false

    /**
     * Releases the lock only when the snapped reading matches the current rotationState; after
     * lockOrientation (LANDSCAPE) a reading of 270 unlocks, while a reading of 0 keeps the lock.
     */
    private fun updateOrientationLock(currentRotation: Int) {
        if (currentRotation == 0 && rotationState == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ||
            currentRotation == 90 && rotationState == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE ||
            currentRotation == 270 && rotationState == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            orientationLocked = false
    }

    init {
        val cameraDevice = deviceApi.findDeviceBySerial(serialNumber) as CameraDevice
        available = cameraDevice.isAvailable
        deviceName = cameraDevice.findPairedDeviceId()

        // start in the ready state when a view config exists or a restart was requested
        if (firstRun && (viewConfig != null || restartPending)) {
            restartPending = false
            state = 1
        }

        firstRun = false
        statusLiveData.value = state
    }

    /**
     * Switching on sets state 1 locally; switching off asks the network and lets the reply choose
     * state 2 or 3.
     */
    fun handleStreamToggle(isChecked: Boolean) {
        if (isChecked) {
            setState(1)
        } else {
            sendStreamCommand(serialNumber)
        }
    }

    fun setState(value: Int) {
        state = value
        statusLiveData.value = state
    }

    fun getRotation(): Int {
        return rotation
    }

    fun requestStream() {
        sendStreamCommand(serialNumber)
    }

    /**
     * When the created session has an empty id, no request is sent and the state stays as it was.
     */
    private fun sendStreamCommand(cameraSerial: String) {
        val session = MyQTools.networkClient.cameraLegacyApi.createTendLocationRequest()
        if (session.sessionId.isNotEmpty()) {
            MyQTools.networkClient.eventsLegacyApi.getDeviceInfo(
                CameraDevice.getSerialSuffix(cameraSerial),
                DeviceMethods.createAuthHeaders(session.sessionId)
            ) { isDeviceInfoUpdated, tendDeviceInfo ->
                handleCommandResult(isDeviceInfoUpdated, tendDeviceInfo)
            }
        }
    }

    private fun handleCommandResult(isDeviceInfoUpdated: Boolean, tendDeviceInfo: TendDeviceInfo?) {
        // availability is only refreshed when the device info was updated (a failure gives none)
        if (isDeviceInfoUpdated && tendDeviceInfo != null) {
            available = tendDeviceInfo.status.isOnline
        }
        // Example: an updated info that reports the camera offline gives 2; a failed update gives
        // 3, even if the camera was last seen as unavailable.
        val str = if (isDeviceInfoUpdated && !available) 2 else 3
        setState(str)
    }

    fun setQuality(quality: Int) {
        this.quality = quality
        qualityLiveData.value = quality
    }

    /**
     * Runs in viewModelScope, so it is cancelled together with the ViewModel.
     */
    fun wakeUp(deviceSerialNumber: String) {
        viewModelScope.launch {
            val result = deviceApi.fetchPropertiesAsync(deviceSerialNumber)
            result.onSuccess { nav.postValue(Unit) }
            result.onError { error.postValue(it.resolveErrorCode()) }
        }
    }

    fun onOrientationChanged(orientation: Int) {
        if (state != 1 || isValidProperty(serialNumber))
            return

        // Snaps readings within 4 degrees of a right angle, and other readings fall to the no-op
        // branch: 87 becomes 90, but 357 stays 357 because only -4..4 covers zero.
        val newOrientation = when (orientation) {
            in -4..4 -> 0
            in (90 - 4)..(90 + 4) -> 90
            in (180 - 4)..(180 + 4) -> 180
            in (270 - 4)..(270 + 4) -> 270
            else -> orientation
        }

        // Runs before the switch below, so a matching reading can release the lock within the same
        // call.
        if (newOrientation == 0 || newOrientation == 90 || newOrientation == 270) {
            updateOrientationLock(newOrientation)
        }

        when (newOrientation) {
            0 -> {
                if (rotationState == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || orientationLocked) return
                rotationState = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                portraitEvent.call()
            }
            90 -> {
                // A 90 reading while already in LANDSCAPE is ignored, because landscape is entered
                // only from portrait.
                if (rotationState != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) return
                rotationState = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                landscapeEvent.call()
            }
            270 -> {
                if (rotationState != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) return
                rotationState = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                landscapeEvent.call()
            }
            else -> { /* NoOp */ }
        }
    }

    /**
     * Looks the device up again on each call instead of using the cached available flag; returns
     * false when the serial is not found.
     */
    fun isCameraOnline(): Boolean {
        val device = deviceApi.findDeviceBySerial(serialNumber)
        return device != null && device.isOnline
    }


    /**
     * available changes only in init and handleCommandResult, so this method reacts to the last
     * known value; both branches publish the state and fire stopEvent.
     */
    fun onConnectionChanged() {
        if (available) {
            reconnectEvent.call()
            if (restartPending) {
                state = 1
                restartPending = false
            } else if (state == 0) {
                refreshEvent.call()
            }
        } else {
            state = 2
        }

        statusLiveData.value = state
        stopEvent.call()
    }

    fun getRefreshEventLiveData(): SingleLiveEvent<Void> {
        return refreshEvent
    }

    fun isFullscreen(): Boolean {
        return fullscreen
    }

    fun setFullscreen(fullscreen: Boolean) {
        // Entering fullscreen from rotation 0 sets it to 1, entering with a nonzero rotation keeps
        // it, and leaving resets it to 0; rotationLiveData is not notified here.
        rotation = if (rotation == 0 || !fullscreen) {
            if (fullscreen) 1 else 0
        } else {
            rotation
        }
        this.fullscreen = fullscreen
        // Observers see true only when fullscreen and audio are both on; setAudioEnabled publishes
        // the same combination.
        fullscreenLiveData.value = fullscreen && audioEnabled
    }

    fun setAudioEnabled(enabled: Boolean) {
        audioEnabled = enabled
        fullscreenLiveData.value = fullscreen && audioEnabled
    }

    /**
     * Pins LANDSCAPE against portrait readings until the sensor reports 270, as checked in
     * updateOrientationLock.
     */
    fun lockOrientation() {
        orientationLocked = true
        rotationState = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        landscapeEvent.call()
    }

    fun setRotation(rotation: Int) {
        this.rotation = rotation
        rotationLiveData.value = rotation
    }

    fun getDeviceApi(): DeviceApi {
        return deviceApi
    }

    fun getState(): Int {
        return state
    }

    fun getFullscreenLiveData(): SingleLiveEvent<Boolean> {
        return fullscreenLiveData
    }

    fun getRotationLiveData(): SingleLiveEvent<Int> {
        return rotationLiveData
    }

    fun getRotationState(): Int {
        return rotationState
    }

    fun isAvailable(): Boolean {
        return available
    }

    fun getStopEvent(): SingleLiveEvent<Void> {
        return stopEvent
    }

    fun getStatusLiveData(): SingleLiveEvent<Int> {
        return statusLiveData
    }

    fun getQualityLiveData() = qualityLiveData
    fun getNav() = nav
    fun getErrorData() = error
    fun getQuality() = quality
    fun getReconnectEvent() = reconnectEvent
    fun getPortraitEvent() = portraitEvent
    fun getLandscapeEvent() = landscapeEvent

    companion object
}
