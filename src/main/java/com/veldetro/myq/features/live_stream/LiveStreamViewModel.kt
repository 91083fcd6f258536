/*
 * Drives a live camera view: it holds one LiveStreamSession, starts, joins or stops its playback,
 * and turns the session's callbacks into single-shot LiveData events that the UI observes.
 * Listeners from createFrameListener post video, audio and stream statistics as they arrive, and
 * keep the latest frame for emitThrottledSnapshot. Starting and stopping playback go through
 * updateStreamState, which sends a from/to transition to analytics. setEventDetails,
 * onStreamStopped and finishEvent build up one timed event and then report it. The last statistics
 * live in the companion object, so restoreCachedValues can publish them again to a new observer.
 */
package com.veldetro.myq.features.live_stream

import android.opengl.GLSurfaceView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.veldetro.myq.common.SingleLiveEvent
import com.veldetro.utility.helpers.Logger
import com.renriza.mobilesdk.Device
import com.renriza.mobilesdk.DevicesManager
import com.renriza.mobilesdk.TalkbackManager
import myq.sdk.common.DoorState
import myq.sdk.common.misc.SdkSettings
import myq.sdk.common.misc.utils.formatUtcNow
import myq.sdk.data.model.Device2
import myq.sdk.data.model.devices.CameraDevice
import myq.sdk.data.model.live_stream.LiveStreamSession
import myq.sdk.data.model.live_stream.StreamFrameListener
import myq.sdk.data.model.live_stream.StreamStateListener
import myq.sdk.external.api.AnalyticsApi
import myq.sdk.external.api.DeviceApi
import myq.sdk.ApiRegistry
import myq.sdk.internal.api.tracker.analytics.DeviceAnalyticsTracker

/**
 * Both APIs default to the instances ApiRegistry provides, and can be passed in directly instead.
 */
class LiveStreamViewModel(camera: LiveStreamSession, serial: String, tracker: AnalyticsApi = ApiRegistry.trackerApi, deviceApi: DeviceApi = ApiRegistry.getDeviceApi()) :
    ViewModel() {
    private val analyticsApi: AnalyticsApi
    private val deviceApi: DeviceApi

    /**
     * updateCamera replaces this, so every call reads the session in use at that moment rather
     * than the one given to the constructor.
     */
    private var camera: LiveStreamSession

    private var serialNumber: String
    /**
     * Holds the part of serialNumber after its first dash, and init and updateCamera keep it in
     * step with serialNumber.
     */
    private var deviceId: String
    private var audioFrame: AudioFrame? = null
    /**
     * Written by the frame listener for each video frame and read by emitThrottledSnapshot; it
     * stays null until the first frame, so no snapshot goes out before then.
     */
    private var latestFrame: VideoFrame? = null
    /**
     * Zero means no snapshot window has started yet; otherwise it holds the time in milliseconds
     * when the last window began.
     */
    private var lastSnapshotTime: Long = 0

    private var talkbackManager: TalkbackManager? = null

    /**
     * Start time of the event that finishEvent reports; setEventDetails or onStreamStopped sets
     * it, and each finishEvent clears it.
     */
    private var eventStartTime: String? = null
    private var eventSource: String? = null
    private var eventLabel: String? = null

    /**
     * The from-state of each analytics transition; it changes only when updateStreamState actually
     * tracks.
     */
    private var streamState = DoorState.LIVE_STREAM_STOPPED

    private val streamAllowedEvent = SingleLiveEvent<Boolean>()
    private val permissionRequestEvent = SingleLiveEvent<Void?>()
    private val streamStartedEvent = SingleLiveEvent<Unit>()
    private val eventActiveState = SingleLiveEvent<Boolean>()
    private val playbackEndedEvent = SingleLiveEvent<Boolean>()
    private val connectedState = SingleLiveEvent<Boolean>()
    private val videoFrameEvent = SingleLiveEvent<VideoFrame?>()
    private val audioFrameEvent = SingleLiveEvent<AudioFrame?>()
    private val resolutionText = SingleLiveEvent<String?>()
    private val fpsEvent = SingleLiveEvent<Int?>()
    private val orientationText = SingleLiveEvent<String?>()
    private val bitrateEvent = SingleLiveEvent<Int?>()
    private val snapshotEvent = SingleLiveEvent<VideoFrame?>()

    init {
        this.camera = camera

        this.serialNumber = serial
        this.deviceId = extractDeviceId(serialNumber)
        this.analyticsApi = tracker
        this.deviceApi = deviceApi
    }

    /**
     * Returns the first device whose id equals deviceId ignoring case, skipping devices with a
     * null id; gives null when none match or deviceId is null.
     */
    private fun findDeviceById(devices: List<Device>, deviceId: String?): Device? {
        for (device in devices) {
            if (device.deviceId != null && device.deviceId.equals(deviceId, ignoreCase = true)) {
                return device
            }
        }
        return null
    }

    /**
     * A camera reports its paired device id; any other device gives its account id, and a null
     * device gives null.
     */
    private fun pairedDeviceIdOf(device: Device2?): String? =
        if (device is CameraDevice) device.findPairedDeviceId() else device?.accountId

    /**
     * When the stream config carries a URL, the fixed host is used; otherwise the environment's
     * login cloud URL is used, which may be null and then makes the callers' !! throw.
     */
    private val cloudHost: String?
        get() = if (!camera.streamConfig.streamUrl.isNullOrEmpty()) "server.renriza.com" else SdkSettings.environment.tendLoginCloudUrl

    /** The stream calls its listener on the camera SDK's threads, so each value is posted. */
    private fun createFrameListener(): StreamFrameListener {
        // Each call builds a fresh listener, so every joinStream, startStream or addFrameListener
        // call gets its own instance writing to the same fields.
        return object : StreamFrameListener {
            override fun onConnected() {
                connectedState.postValue(true)
            }

            override fun onDisconnected() {
                // The open event is closed before the UI hears that playback ended, so the event's
                // end time is taken at disconnect.
                finishEvent()
                playbackEndedEvent.postValue(true)
            }

            override fun onVideoFrame(
                buffer: ByteArray,
                width: Int,
                height: Int,
                stride: Int,
                rotation: Int
            ) {
                // The same object is kept for snapshots and published to observers.
                latestFrame = VideoFrame(buffer, width, height, stride, rotation)
                videoFrameEvent.postValue(latestFrame)
            }

            override fun onOrientationChanged(x: Double, y: Double, z: Double) {
                // E.g. 1.0, 2.0 and 3.0 give "1.0 (2.0/3.0)"; the cache lets restoreCachedValues
                // replay it.
                cachedOrientation = x.toString() + " (" + y + "/" + z + ")"
                orientationText.postValue(cachedOrientation)
            }

            override fun onStreamStarted() {
                streamStartedEvent.postValue(Unit)
            }

            override fun onMuteChanged(muted: Boolean) {
                camera.setMuted(muted)
            }

            override fun onBitrateChanged(kbps: Int) {
                cachedBitrate = kbps
                bitrateEvent.postValue(cachedBitrate)
            }

            override fun onStreamStopped() {
                // Uses the same UTC format that finishEvent uses for the end time, so the two can
                // be reported as a pair.
                eventStartTime = formatUtcNow("yyyy-MM-dd'T'HH:mm:ss")
                eventActiveState.postValue(true)
            }

            override fun onResolutionChanged(width: Int, height: Int) {
                // E.g. 1920 and 1080 give "1920 x 1080".
                cachedResolution = width.toString() + " x " + height
                resolutionText.postValue(cachedResolution)
            }

            override fun onError(errorCode: Int) {
                cachedFps = errorCode
                fpsEvent.postValue(cachedFps)
            }

            override fun onBufferingStarted() {
                eventActiveState.postValue(false)
            }

            override fun onAudioSamples(
                samples: ShortArray?,
                buffer: ByteArray,
                sampleRate: Int,
                mute: Boolean
            ) {
                // Audio that arrives while the session is not streaming is dropped, and neither
                // audioFrame nor the event changes.
                if (camera.isStreaming) {
                    // The alias is looked up again for each batch; a camera missing from the
                    // device list gets an empty alias.
                    val deviceAlias = findDeviceAlias() ?: ""

                    audioFrame = AudioFrame(samples, buffer, sampleRate, mute, deviceAlias)
                    audioFrameEvent.postValue(audioFrame)
                }
            }
        }
    }

    /**
     * Queries the devices of all owners and matches on the suffix that
     * CameraDevice.getSerialSuffix derives from deviceId; returns null when no device matches.
     */
    fun findDeviceAlias(): String? {
        val devices = DevicesManager.getInstance().getDevices(DevicesManager.DeviceOwner.ALL, true)
        val foundDevice = findDeviceById(devices, CameraDevice.getSerialSuffix(deviceId))
        return foundDevice?.deviceAlias
    }

    private fun updateStreamState(newState: DoorState) {
        val deviceLookedUp = deviceApi.findDeviceBySerial(serialNumber)

        // A missing or control-blocked device is skipped entirely, with no analytics call and no
        // state change, so the next tracked transition reports the older state as its start.
        if (deviceLookedUp != null && !deviceLookedUp.isControlBlocked) {
            analyticsApi.deviceAnalyticsTracker.trackDeviceInteraction(
                DeviceAnalyticsTracker.DeviceInteractionAnalyticsDto(
                    deviceLookedUp.deviceType, serialNumber,
                    pairedDeviceIdOf(deviceLookedUp),
                    streamState, newState
                )
            )
            streamState = newState
        }
    }

    fun requestStreamStart() {
        // A connected camera allows the stream at once; otherwise the permission request event
        // fires instead.
        if (this.isCameraConnected) {
            streamAllowedEvent.setValue(true)
        } else {
            permissionRequestEvent.call()
        }
    }

    fun startPlaybackWithState() {
        // Any state change marks the stream as not allowed, and the end of the stream marks it as
        // allowed again.
        camera.startPlayback(this.cloudHost!!, camera.streamConfig,
            object : StreamStateListener {
                override fun onStateChanged(adsState: Int) {
                    streamAllowedEvent.setValue(false)
                }

                override fun onStreamEnded() {
                    streamAllowedEvent.setValue(true)
                }
            })
    }

    fun startPlaybackAndRestart() {
        camera.startPlayback(this.cloudHost!!, camera.streamConfig,
            object : StreamStateListener {
                override fun onStateChanged(state: Int) {
                    streamAllowedEvent.setValue(false)
                }

                override fun onStreamEnded() {
                    streamAllowedEvent.setValue(true)
                    // After the stream ends, live playback restarts only while detailView is
                    // non-null.
                    if (deviceApi.detailView != null) {
                        startPlayback()
                    }
                }
            })
    }

    // Emits at most one snapshot per second.
    fun emitThrottledSnapshot() {
        try {
            val now = System.currentTimeMillis()

            // The first call always passes because of the zero check; later calls need a gap of
            // more than 1000 ms, e.g. after a snapshot at 5000 a call at 5800 is skipped and one
            // at 6001 emits.
            if (lastSnapshotTime == 0L || now - lastSnapshotTime > 1000) {
                // The window restarts even when no frame is available yet, so a call before the
                // first frame still holds off the next second.
                lastSnapshotTime = System.currentTimeMillis()
                val frame = latestFrame
                if (frame != null) {
                    snapshotEvent.postValue(frame)
                }
            }
        } catch (e: Exception) {
            // Failures are logged and swallowed, so the caller never sees them.
            Logger.errorObject(this, e.toString())
        }
    }

    fun startPlaybackWithDefaultEvent() {
        startPlayback()
    }

    fun startPlayback(eventId: String = "") {
        // An empty id joins the live stream; any other id starts that event's stream.
        if (eventId.isEmpty()) {
            camera.joinStream(deviceId, createFrameListener())
        } else {
            camera.startStream(deviceId, eventId, createFrameListener())
        }
        // The transition is tracked after the session call, whichever branch ran.
        updateStreamState(DoorState.LIVE_STREAM_PLAYING)
    }

    fun extractDeviceId(serialNumber: String): String {
        // Keeps what follows the first dash, e.g. "AB-1234" gives "1234"; with no dash, indexOf
        // returns -1, so the whole serial is kept.
        return serialNumber.substring(serialNumber.indexOf("-") + 1)
    }

    fun clearEventStart() {
        this.eventStartTime = null
    }

    fun finishEvent() {
        val endTime = formatUtcNow("yyyy-MM-dd'T'HH:mm:ss")
        val tmpStart = this.eventStartTime
        val tmpSource = this.eventSource
        val tmpLabel = this.eventLabel

        // Nothing is reported unless the start time and source are set and the label is non-empty.
        if (tmpStart != null && endTime != null && tmpSource != null && !tmpLabel.isNullOrEmpty()) {
            analyticsApi.appTracker.trackCameraSetupError(
                tmpStart, endTime,
                tmpSource, serialNumber,
                tmpLabel
            )
        }

        // The start time is cleared whether or not anything was reported, so a second finishEvent
        // with no new start in between reports nothing.
        clearEventStart()
    }

    /**
     * A null argument leaves its stored value unchanged, so callers can update one field at a
     * time.
     */
    fun setEventDetails(source: String?, label: String?, startTime: String?) {
        if (source != null) {
            this.eventSource = source
        }
        if (label != null) {
            this.eventLabel = label
        }
        if (startTime != null) {
            this.eventStartTime = startTime
        }
    }

    fun startTalkback() {
        val deviceAlias = findDeviceAlias() ?: ""

        // A new manager is created on each call, using the camera's alias, or an empty string when
        // no alias is found.
        talkbackManager = TalkbackManager(deviceAlias)
        // The effect is set before start, so talkback begins with no effect applied.
        talkbackManager!!.setTalkbackEffect(TalkbackManager.TalkbackEffect.NONE)

        talkbackManager?.start()
    }

    fun clearStreamCallback() {
        camera.setStreamCallback(null)
    }

    fun stopStream() {
        // The event is closed and the stop is tracked before playback stops.
        finishEvent()
        updateStreamState(DoorState.LIVE_STREAM_STOPPED)
        camera.stopPlayback()
    }

    fun stopTalkback() {
        talkbackManager?.stop()
    }

    /**
     * Logs in to the camera cloud with the stream's credentials; the connected state carries the
     * result (true once logged in and the cloud's device list is read).
     */
    fun connectCamera() {
        camera.connect()
        // Unlike the other playback starters, this listener posts to the connected state: false on
        // any state change and true when the stream ends.
        camera.startPlayback(this.cloudHost!!, camera.streamConfig,
            object : StreamStateListener {
                override fun onStateChanged(state: Int) = connectedState.postValue(false)

                override fun onStreamEnded() = connectedState.postValue(true)
            })
    }

    fun updateCamera(newCamera: LiveStreamSession, newSerialNumber: String) {
        // Only the references change; nothing here stops the old session or attaches listeners to
        // the new one.
        this.camera = newCamera
        this.serialNumber = newSerialNumber
        this.deviceId = extractDeviceId(newSerialNumber)
    }

    fun restoreCachedValues() {
        // Null values are skipped, so observers receive only real statistics; setValue must run on
        // the main thread.
        if (cachedOrientation != null) {
            orientationText.setValue(cachedOrientation)
        }
        if (cachedResolution != null) {
            resolutionText.setValue(cachedResolution)
        }
        if (cachedFps != null) {
            fpsEvent.setValue(cachedFps)
        }
        if (cachedBitrate != null) {
            bitrateEvent.setValue(cachedBitrate)
        }
    }

    fun addFrameListener() {
        camera.addListener(createFrameListener())
    }

    fun disconnectCamera() {
        camera.disconnect()
    }

    /**
     * Read from the session on every access, so it follows updateCamera.
     */
    val isCameraConnected: Boolean
        get() = camera.isConnected

    fun getAudioFrames(): MutableLiveData<AudioFrame?> {
        return audioFrameEvent
    }

    fun getConnected(): MutableLiveData<Boolean> {
        return connectedState
    }

    fun getSnapshots(): SingleLiveEvent<VideoFrame?> {
        return snapshotEvent
    }

    fun getCurrentEventStartTime(): String? {
        return eventStartTime
    }

    fun getStreamAllowed(): MutableLiveData<Boolean> {
        return streamAllowedEvent
    }

    fun getPermissionRequests(): LiveData<Void?> {
        return permissionRequestEvent
    }

    fun getLocalRenderer(): GLSurfaceView.Renderer? {
        return camera.getLocalRenderer()
    }

    fun getRemoteRenderer(): GLSurfaceView.Renderer? {
        return camera.getRemoteRenderer()
    }

    fun getBitrate(): SingleLiveEvent<Int?> {
        return bitrateEvent
    }

    fun getOrientation(): SingleLiveEvent<String?> {
        return orientationText
    }

    fun getFps(): SingleLiveEvent<Int?> {
        return fpsEvent
    }

    fun getResolution(): SingleLiveEvent<String?> {
        return resolutionText
    }

    fun getPlaybackEnded(): MutableLiveData<Boolean> {
        return playbackEndedEvent
    }

    fun getEventActive(): MutableLiveData<Boolean> {
        return eventActiveState
    }

    fun getStreamStarted(): LiveData<Unit> {
        return streamStartedEvent
    }

    fun getVideoFrames(): MutableLiveData<VideoFrame?> {
        return videoFrameEvent
    }

    // Stream statistics are shared by all instances so they survive re-creation.
    companion object {
        /**
         * Written by the frame listeners of every instance and read by restoreCachedValues; each
         * stays null until its first callback.
         */
        var cachedResolution: String? = null
        var cachedFps: Int? = null
        var cachedOrientation: String? = null
        var cachedBitrate: Int? = null
    }
}
