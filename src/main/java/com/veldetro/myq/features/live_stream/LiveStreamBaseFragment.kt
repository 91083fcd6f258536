/*
 * Base fragment for live-stream screens, generic over the view binding a subclass supplies. In
 * onViewCreated it reads the fragment arguments, takes its view models and dialog helper from the
 * host activity, and attaches LiveData observers that forward values to open hook methods for
 * subclasses to override. Because LiveData delivers only while the view lifecycle is at least
 * started, observers registered before videoViewModel and cameraSettingsViewModel are assigned
 * still run after both exist. It also binds the talk/toggle, snapshot and device-card controls,
 * and it polls device status on the main looper every 1000 ms until onDestroyView.
 */
package com.veldetro.myq.features.live_stream

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.LayerDrawable
import android.media.MediaActionSound
import android.opengl.GLSurfaceView
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding

import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.MyQBaseActivity
import com.veldetro.myq.features.places.devices.CameraSettingsViewModel
import com.veldetro.myq.features.places.devices.DeviceIdViewModelFactory
import com.veldetro.myq.features.places.devices.camera_firmware_update.CameraFirmwareUpdateActivity
import com.veldetro.myq.features.places.view.DeviceCardPresenter
import com.veldetro.myq.view.VideoPlayerGLSurface
import com.veldetro.network.framework.model.tendservices.TendDeviceInfo
import com.ixvemex.android.view.SmartImageView
import com.renriza.im.MediaWrapper
import com.renriza.im.MyGLRenderer
import com.renriza.mobilesdk.AudioPlayer

import myq.sdk.ApiRegistry
import myq.sdk.common.misc.helpers.DeviceStatusManager
import myq.sdk.common.misc.helpers.DialogHelper2
import myq.sdk.data.model.Device2
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.devices.CameraDevice
import myq.sdk.data.model.devices.DeviceType3
import myq.sdk.data.model.devices.property.DeviceProperties
import myq.sdk.external.api.AnalyticsApi
import myq.sdk.external.api.DeviceApi

/**
 * The inflate function is called once per view in onCreateView, with attachToParent set to false.
 */
abstract class LiveStreamBaseFragment<VB : ViewBinding>(
    private val inflate: (LayoutInflater, ViewGroup?, Boolean) -> VB
) : Fragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView, so it is non-null only while the fragment
     * has a view.
     */
    private var _binding: VB? = null
    /**
     * Throws NullPointerException before onCreateView has run or after onDestroyView has cleared the
     * field.
     */
    val binding: VB get() = _binding!!

    /**
     * The lateinit fields are assigned in onViewCreated. Reading any of them earlier throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var liveStreamViewModel: LiveStreamViewModel2
    protected lateinit var cameraSettingsViewModel: CameraSettingsViewModel
    protected lateinit var messageHelper: DialogHelper2
    protected lateinit var videoViewModel: LiveStreamViewModel

    /**
     * The fields are set only when arguments is non-null; otherwise they stay uninitialized. A
     * missing string key gives "" through the getString default.
     */
    protected lateinit var deviceId: String
    protected lateinit var cameraName: String
    protected lateinit var sessionId: String
    /**
     * Replaced in onViewCreated by the enum constant at the ordinal stored under "device_type".
     */
    protected var deviceType: DeviceType3 = DeviceType3.UNKNOWN

    /**
     * Null until onViewCreated takes the renderer from videoViewModel, and null again if the view
     * model returns none.
     */
    protected val renderer get() = glRenderer

    private lateinit var sound: MediaActionSound
    private lateinit var vibrator: Vibrator
    private var clickListener: View.OnClickListener? = null
    private var touchListener: View.OnTouchListener? = null
    private var glRenderer: MyGLRenderer? = null
    private var audioPlayer: AudioPlayer? = null
    /**
     * Chooses what applyStreamState drives: with an event it starts and stops playback, without
     * one it starts and stops talkback.
     */
    private var hasEventId = false
    /**
     * Holds isCameraOnline() as read once in onViewCreated. bindControlListener uses it to choose
     * between the push-to-talk touch listener and the toggle click listener.
     */
    private var audioEnabled = false
    /**
     * Computed on first read, which is in onViewCreated, and cached after that. It falls back to
     * an empty string when there are no arguments or no "eventId" key.
     */
    private val eventId: String by lazy { arguments?.getString("eventId", "") ?: "" }
    val deviceApi: DeviceApi = ApiRegistry.deviceApi
    private val analyticsTracker: AnalyticsApi = ApiRegistry.trackerApi

    /**
     * Records whether the device action layout is currently shown. bindDeviceView uses it to
     * re-apply that layout when the card is bound again.
     */
    private var deviceActionShown = false
    /**
     * refreshDeviceStatus posts pollRunnable again after each successful lookup, which makes a
     * 1000 ms loop on the main thread.
     */
    private val pollHandler = Handler(Looper.getMainLooper())
    private val pollRunnable = Runnable { refreshDeviceStatus() }

    /**
     * The hooks do nothing by default. Observers call them with the values the view models emit.
     */
    open fun onStoragePermissionChanged(isEnabled: Boolean) { }
    open fun onVolumeStatusUpdated(value: Int) { }
    protected open fun onMicStatusUpdated(value: Int) { }
    open fun onEnabledUpdated(isEnabled: Boolean) { }
    protected open fun onStatusUpdated(value: Int) { }
    protected open fun onVideoFrameReceived(videoFrameData: VideoFrame) { }
    protected open fun onDeviceLoaded(device: Device2) { }

    /**
     * Maps 0 to quality 1 and any other value to quality 2. It always returns true.
     */
    fun setPlaybackMode(value: Int) : Boolean {
        liveStreamViewModel.setQuality(if (value == 0) 1 else 2)
        return true
    }

    /**
     * Plays the event given by eventId. An empty id is passed through unchanged.
     */
    private fun startStream() {
        videoViewModel.startPlayback(eventId)
    }

    /**
     * GLSurfaceView needs the client version set before setRenderer and the render mode set after
     * it. The MyGLRenderer cast throws if onViewCreated has not produced a renderer.
     */
    protected fun setupGlSurface(surfaceView: VideoPlayerGLSurface) {
        surfaceView.setEGLContextClientVersion(2)
        surfaceView.setRenderer(glRenderer)
        surfaceView.attachToRenderer(glRenderer as MyGLRenderer)
        surfaceView.renderMode = GLSurfaceView.RENDERMODE_WHEN_DIRTY
    }

    /**
     * Observes the LiveData of the live stream view model.
     */
    private fun observeLiveStreamViewModel() {
        // Each status value goes directly to onStatusUpdated.
        liveStreamViewModel.getStatusLiveData().observe(viewLifecycleOwner) { status ->
            onStatusUpdated(status)
        }
        // The rotation value goes to onMicStatusUpdated.
        liveStreamViewModel.getRotationLiveData().observe(viewLifecycleOwner) { micStatus ->
            onMicStatusUpdated(micStatus)
        }
        // When the state is 1, the current rotation is pushed to onMicStatusUpdated as well, so
        // the mic hook is refreshed after every fullscreen change.
        liveStreamViewModel.getFullscreenLiveData().observe(viewLifecycleOwner) { isEnabled ->
            onEnabledUpdated(isEnabled)
            if (liveStreamViewModel.getState() == 1) {
                onMicStatusUpdated(liveStreamViewModel.getRotation())
            }
        }
        // Quality values go to onVolumeStatusUpdated.
        liveStreamViewModel.getQualityLiveData().observe(viewLifecycleOwner) { volumeStatus ->
            onVolumeStatusUpdated(volumeStatus)
        }
        // The reloaded mic settings come back through observeCameraSettings, which calls
        // onMicEnabledChanged and then setFullscreen.
        liveStreamViewModel.getReconnectEvent().observe(viewLifecycleOwner) {
            cameraSettingsViewModel.loadMicSettings()
        }
        // Trace when the camera is neither loading nor connected: maybeStartStream sets isLoading
        // and connects. If the camera still reports not connected, startStreamIfNeeded skips a
        // second connect and sets isPaused. The connected observer then starts playback once the
        // connection reports true.
        liveStreamViewModel.getRefreshEventLiveData().observe(viewLifecycleOwner) {
            maybeStartStream()
            startStreamIfNeeded()
        }
        // Re-reads the storage and microphone permissions so the hooks and the view model reflect
        // the current grants.
        liveStreamViewModel.getStopEvent().observe(viewLifecycleOwner) {
            checkStoragePermission()
            checkAudioPermission()
        }
    }

    private fun observeCameraSettings() {
        // Null emissions are skipped, so the handlers only ever see non-null values.
        cameraSettingsViewModel.getDeviceInfoLiveData().observe(viewLifecycleOwner) { it?.let { onDeviceStatusChanged(it) } }
        cameraSettingsViewModel.getMicSettingsLiveData().observe(viewLifecycleOwner) { it?.let { onMicEnabledChanged(it) } }
    }

    /**
     * Observes the LiveData of the video view model.
     */
    private fun observeVideoViewModel() {
        // The toggle is updated with the new value before playback restarts with
        // startPlaybackWithState.
        videoViewModel.getStreamAllowed().observe(viewLifecycleOwner) { isVideoStarted ->
            liveStreamViewModel.handleStreamToggle(isVideoStarted)
            videoViewModel.startPlaybackWithState()
        }
        // Playback ending, stream start and event activity all switch the stream toggle off. The
        // values they carry are not read.
        videoViewModel.getPlaybackEnded().observe(viewLifecycleOwner, this::onPlaybackReset)
        videoViewModel.getStreamStarted().observe(viewLifecycleOwner, this::onErrorReset)
        videoViewModel.getEventActive().observe(viewLifecycleOwner, this::onAudioReset)
        // On true, the code clears isLoading and resumes a paused stream. isPaused is cleared
        // right away, so a second true inside the 1000 ms delay does not schedule another start.
        videoViewModel.getConnected().observe(viewLifecycleOwner) { connectionStatus ->
            if (connectionStatus) {
                // Disable loading and resume if paused
                liveStreamViewModel.isLoading = false
                if (liveStreamViewModel.isPaused) {
                    Handler(Looper.getMainLooper()).postDelayed({ startStream() }, 1000)
                    liveStreamViewModel.isPaused = false
                }
            } else {
                // A disconnect asks the view model to request the stream again.
                liveStreamViewModel.requestStream()
            }
        }
        videoViewModel.getVideoFrames().observe(viewLifecycleOwner) {
            it?.let {
                onVideoFrameReceived(it)
            }
        }
        videoViewModel.getAudioFrames().observe(viewLifecycleOwner) {
            it?.let {
                // The player is kept across frames while its is8K() matches the frame's muted
                // value, and is rebuilt when that value differs. muted must be non-null, or the !!
                // throws.
                if (audioPlayer == null || audioPlayer?.is8K() != it.muted) {
                    audioPlayer = AudioPlayer(it.muted!!, it.deviceAlias)
                }
                // Writes sampleCount samples from the start of the frame buffer.
                audioPlayer?.write(it.buffer, 0, it.sampleCount)
            }
        }
        // A null snapshot is skipped. The shutter sound was loaded in onCreate.
        videoViewModel.getSnapshots().observe(viewLifecycleOwner) { lastYuvData -> lastYuvData ?: return@observe
            sound.play(MediaActionSound.SHUTTER_CLICK)

            (activity as? LiveStreamActivity)?.fadeOutVolumeOverlay()
                ?: throw IllegalArgumentException("This cannot be cast to ${LiveStreamActivity::class.java.simpleName}")

            // Converts the raw NV12 bytes, using the frame's width and height, into a bitmap for
            // saving.
            val bitmap = MediaWrapper.convertNv12ToBitmap(lastYuvData.data, lastYuvData.width, lastYuvData.height)

            (activity as? LiveStreamActivity)?.saveScreenshot(bitmap)
                ?: throw IllegalArgumentException("This cannot be cast to ${LiveStreamActivity::class.java.simpleName}")
        }
    }

    /**
     * The "not now" button dismisses every dialog. The "update" button opens the firmware update
     * screen for the given device id.
     */
    private fun showFirmwareUpdateDialog(deviceId: String) {
        messageHelper.showDialogWithButtons(
            R.string.fw_critical_update_available_title,
            R.string.fw_critical_update_available_message,
            R.string.NotNow, R.string.update,
            { _,_ ->
                onFirmwareUpdateLater()
            },
            { _,_ ->
                onFirmwareUpdateConfirmed(deviceId)
            }
        )
    }

    /**
     * The id is passed under the "deviceId" extra.
     */
    private fun onFirmwareUpdateConfirmed(deviceId: String) {
        val updateIntent = Intent(activity, CameraFirmwareUpdateActivity::class.java)
        updateIntent.putExtra("deviceId", deviceId)
        startActivity(updateIntent)
    }

    private fun onFirmwareUpdateLater() {
        messageHelper.dismissAllDialogs()
    }

    /**
     * These three handlers ignore their argument, and each one turns the stream toggle off.
     */
    private fun onErrorReset(unit: Unit?) {
        liveStreamViewModel.handleStreamToggle(false)
    }

    private fun onPlaybackReset(stopped: Boolean) {
        liveStreamViewModel.handleStreamToggle(false)
    }

    private fun onAudioReset(stopped: Boolean) {
        liveStreamViewModel.handleStreamToggle(false)
    }

    /**
     * Analytics is logged on every tap, whether or not the camera is online. An online camera
     * requests a throttled snapshot, which comes back through getSnapshots. An offline camera
     * shows the storage permission dialog with argument 1 instead.
     */
    private fun onSnapshotClick(isCameraOnline: Boolean, v: View) {
        analyticsTracker.logSelectContentEvent(
            AnalyticsCategory.LIVE_STREAM,
            AnalyticsAction.CAMERA_SNAPSHOT,
            null,
            CameraDevice.getTypeNameFromType(deviceType),
            null
        )
        if (isCameraOnline) videoViewModel.emitThrottledSnapshot()
        else {
            (activity as? LiveStreamActivity)?.showStoragePermissionDialog(1)
                ?: throw IllegalArgumentException("This cannot be cast to ${LiveStreamActivity::class.java.simpleName}")
        }
    }

    private fun onMicEnabledChanged(isMicEnabled: Boolean) {
        liveStreamViewModel.setFullscreen(isMicEnabled)
    }

    /**
     * Runs only while the view is at least RESUMED, so updates that arrive earlier are dropped.
     * Upgrading and offline states end in an error dialog. Online with a critical flag shows the
     * firmware prompt. Otherwise the camera info is shown and all dialogs are dismissed.
     */
    private fun onDeviceStatusChanged(deviceInfo: TendDeviceInfo) {

        if (viewLifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            val status = deviceInfo.status
            val title: String
            val message: String
            if (status.isUpgradeInProgress) {

                val format = getString(R.string.fw_updating_message)
                message = String.format(format, deviceInfo.settings.displayName)
                title = getString(R.string.fw_updating_title)

            } else if (status.isOnline) {

                if (DeviceStatusManager.isCritical(deviceId)) {
                    showFirmwareUpdateDialog(deviceId)
                    return
                }

                (activity as MyQBaseActivity).showCameraInfo(deviceApi.findDeviceBySerial(deviceId), deviceInfo, true, true)
                messageHelper.dismissAllDialogs()
                return
            } else {
                message = getString(R.string.camera_offline_message)
                title = getString(R.string.camera_offline_title)
            }

            showErrorDialog(message, title)
        }
    }

    /**
     * On API 29 and above this always reports true. Earlier versions check WRITE_EXTERNAL_STORAGE.
     * When no context is attached, the hook is not called.
     */
    private fun checkStoragePermission() {
        context?.let {
            onStoragePermissionChanged(
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ||
                        (ContextCompat.checkSelfPermission(
                            it,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ) == PackageManager.PERMISSION_GRANTED)
            )

        }
    }

    protected open fun setControlColor(view: View, @ColorRes color: Int) { }

    private fun vibrate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A one-shot of 50 ms. The value -1 is VibrationEffect.DEFAULT_AMPLITUDE.
            vibrator.vibrate(VibrationEffect.createOneShot(50, -1))
        } else {
            @Suppress("DEPRECATION")
            vibrator.vibrate(50)
        }
    }

    /**
     * Without a context, the view model's audio flag is left unchanged.
     */
    private fun checkAudioPermission() {
        context?.let {
            val status = ContextCompat.checkSelfPermission(it,
                Manifest.permission.RECORD_AUDIO
            )

            liveStreamViewModel.setAudioEnabled(status == PackageManager.PERMISSION_GRANTED)
        }

    }

    /**
     * Stored so bindControlListener can attach the same listener to several views.
     */
    private fun setupClickListener() {
        clickListener = View.OnClickListener {

            onToggleClick(it)

        }

    }

    /**
     * Rotation 2 becomes enable=true, which sets rotation 1. Any other rotation becomes
     * enable=false, which sets rotation 2. Each tap therefore flips between the two.
     */
    private fun onToggleClick(view: View) {
        applyStreamState(liveStreamViewModel.getRotation() == 2)
        vibrate()
    }

    /**
     * With an event id, rotation 2 stops the stream and rotation 1 resumes playback. Without one,
     * rotation 2 starts talkback and rotation 1 stops it.
     */
    private fun applyStreamState(enable: Boolean) {
        if (!enable) {
            liveStreamViewModel.setRotation(2)

            if (hasEventId) videoViewModel.stopStream() else videoViewModel.startTalkback()
        } else {
            liveStreamViewModel.setRotation(1)
            if (hasEventId) videoViewModel.startPlaybackWithState() else videoViewModel.stopTalkback()
        }
    }

    /**
     * The device is looked up by the view model's deviceName, not by deviceId. The next run is
     * scheduled only when the device is found, so a null result ends polling.
     */
    private fun refreshDeviceStatus() {
        val device = deviceApi.findDeviceBySerial(liveStreamViewModel.deviceName)
        if (device != null) {
            onDeviceLoaded(device)
            pollHandler.postDelayed(pollRunnable, 1000)
        }
    }

    /**
     * removeCallbacks drops the pending run, so onDeviceLoaded is not called after the binding has
     * been cleared.
     */
    private fun stopPolling() {
        pollHandler.removeCallbacks(pollRunnable)
    }

    private fun setupTouchListener() {
        touchListener = View.OnTouchListener { v, event ->

            return@OnTouchListener onPushToTalkTouch(v, event)

        }
    }

    /**
     * DOWN mutes the activity, sets rotation 2 and starts talkback. UP or CANCEL unmutes, sets
     * rotation 1 and stops talkback. Returning true on DOWN is what makes Android deliver the
     * later UP or CANCEL to this listener. Other actions return false and do not vibrate.
     */
    private fun onPushToTalkTouch(view: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                analyticsTracker.logSelectContentEvent(
                    AnalyticsCategory.LIVE_STREAM,
                    AnalyticsAction.PUSH_TO_TALK,
                    null,
                    CameraDevice.getTypeNameFromType(deviceType),
                    null
                )
                (activity as? LiveStreamActivity)?.setMuted(true)
                    ?: throw IllegalArgumentException("This cannot be cast to ${LiveStreamActivity::class.java.simpleName}")
                liveStreamViewModel.setRotation(2)
                videoViewModel.startTalkback()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                (activity as? LiveStreamActivity)?.setMuted(false)
                    ?: throw IllegalArgumentException("This cannot be cast to ${LiveStreamActivity::class.java.simpleName}")
                liveStreamViewModel.setRotation(1)
                videoViewModel.stopTalkback()
            }
            else -> return false
        }

        vibrate()

        return true
    }

    /**
     * Both listeners are cleared first so an earlier mode's listener does not stay attached.
     * Fullscreen multi-control uses push-to-talk when audioEnabled is false and the toggle
     * otherwise. Fullscreen single-control opens the microphone permission dialog. Outside
     * fullscreen, a tap shows the mic-disabled toast.
     */
    fun bindControlListener(view: View, isMultiControl: Boolean) {
        val listener = if (liveStreamViewModel.isFullscreen() && isMultiControl) {

            view.setOnClickListener(null)
            view.setOnTouchListener(null)
            if (!audioEnabled) {
                view.setOnTouchListener(touchListener)
                return
            }

            clickListener
        } else if (liveStreamViewModel.isFullscreen() && !isMultiControl) {

            view.setOnClickListener(null)
            view.setOnTouchListener(null)
            View.OnClickListener {
                onVideoModeClick(it)
            }
        } else {

            view.setOnTouchListener(null)
            view.setOnClickListener(null)
            View.OnClickListener {
                onMicDisabledClick(it)
            }
        }

        view.setOnClickListener(listener)
    }
    private fun onVideoModeClick(view: View) {
        (activity as? LiveStreamActivity)?.showMicrophonePermissionDialog(2)
            ?: throw IllegalArgumentException("This cannot be cast to ${LiveStreamActivity::class.java.simpleName}")
    }

    /**
     * isCameraOnline is captured when the button is bound, so the button has to be bound again for
     * the listener to see a changed state.
     */
    fun bindSnapshotButton(isCameraOnline: Boolean, snapshotView: View) {
        snapshotView.setOnClickListener {
            onSnapshotClick(isCameraOnline, it)
        }
    }

    private fun onMicDisabledClick(view: View) {
        messageHelper.showCustomToast(
            requireContext(),
            getString(R.string.camera_mic_disabled_message),
            Toast.LENGTH_LONG,
            DialogHelper2.ToastStyle.NEGATIVE
        )
    }

    /**
     * Closing the dialog dismisses every dialog shown through messageHelper, not only this one.
     */
    protected fun showErrorDialog(errorMessage: String, errorTitle: String) {
        messageHelper.showTextPositive(errorTitle, errorMessage, R.string.Close) { _, _ -> onCloseErrorDialog() }
    }

    private fun onCloseErrorDialog() {
        messageHelper.dismissAllDialogs()
    }

    /**
     * The isLoading guard stops a second connect while one is already in progress.
     */
    private fun maybeStartStream() {
        if(!liveStreamViewModel.isLoading && !videoViewModel.isCameraConnected) {
            liveStreamViewModel.isLoading = true
            videoViewModel.connectCamera()
        }
    }

    /**
     * A connected camera that is not CAMERA_TEND restarts playback after 1000 ms. In every other
     * case the code connects unless it is already loading, then sets isPaused so the connected
     * observer starts playback.
     */
    private fun startStreamIfNeeded() {
        if (videoViewModel.isCameraConnected && deviceType != DeviceType3.CAMERA_TEND) {
            Handler(Looper.getMainLooper()).postDelayed({
                refreshStream()
            }, 1000)
        } else {
            if (!liveStreamViewModel.isLoading) {
                liveStreamViewModel.isLoading = true
                videoViewModel.connectCamera()
            }
            liveStreamViewModel.isPaused = true
        }
    }

    /**
     * The state is reset to 0 before the stream restart is attempted.
     */
    protected open fun resetStreamState() {
        liveStreamViewModel.setState(0)
        startStreamIfNeeded()
    }

    /**
     * Examples: (1, 2) gives microphone on, (1, 3) gives microphone off, (2, 2) gives speaker on,
     * and (3, 2) gives speaker off, because any value other than 1 falls through to the speaker
     * icons.
     */
    protected fun getControlIconRes(value:Int, type:Int):Int{
        return if (value == 1 && type == 2){
            R.drawable.ic_microphone_v3_on
        } else if (value == 1) {
            R.drawable.ic_microphone_v3_off
        } else if (value == 2 && type == 2) {
            R.drawable.ic_speaker_v3_on
        }else {
            R.drawable.ic_speaker_v3_off
        }
    }

    /**
     * Quality 2 maps to adjustVolume(1, 0), and any other quality maps to adjustVolume(2, 0).
     */
    protected fun toggleScreenMode() {
        (activity as? LiveStreamActivity)?.adjustVolume(if (liveStreamViewModel.getQuality() == 2) 1 else 2, 0)
            ?: throw IllegalArgumentException("This cannot be cast to ${LiveStreamActivity::class.java.simpleName}")
    }

    private fun refreshStream() {
        videoViewModel.startPlayback(eventId)
    }

    /**
     * The shutter sound is loaded once for the fragment's whole life and released in onDestroy.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sound = MediaActionSound()
        sound.load(MediaActionSound.SHUTTER_CLICK)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Passing false leaves attaching the view to the fragment manager.
        _binding = inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // getInt returns 0 when "device_type" is missing, which selects the first enum constant.
        // An ordinal out of range throws.
        arguments?.let {
            deviceId = it.getString("deviceId", "")
            deviceType = DeviceType3::class.java.enumConstants?.get(it.getInt("device_type"))!!
            cameraName = it.getString("cameraName", "")
            sessionId = it.getString("session_id", "")
        }

        messageHelper = (activity as MyQBaseActivity).messageHelper

        liveStreamViewModel = (activity as? LiveStreamActivity)?.liveStreamViewModel
            ?: throw IllegalArgumentException("This cannot be cast to ${LiveStreamActivity::class.java.simpleName}")
        observeLiveStreamViewModel()

        // This is the first read of eventId, so the lazy value is fixed here.
        hasEventId = eventId.isNotEmpty()
        audioEnabled = liveStreamViewModel.isCameraOnline()

        videoViewModel = (activity as? LiveStreamActivity)?.getStreamViewModel(deviceId, sessionId)
            ?: throw IllegalArgumentException("This cannot be cast to ${LiveStreamActivity::class.java.simpleName}")
        videoViewModel.addFrameListener()
        videoViewModel.clearEventStart()

        // Scoped to this fragment, with the factory receiving deviceId, so deviceId must already
        // be read from the arguments.
        cameraSettingsViewModel = ViewModelProvider(this, DeviceIdViewModelFactory(deviceId))[CameraSettingsViewModel::class.java]
        // The nullable cast leaves glRenderer null when the view model returns no renderer.
        glRenderer = videoViewModel.getRemoteRenderer() as MyGLRenderer?

        // Setup vibrator
        vibrator = requireActivity().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        observeVideoViewModel()
        observeCameraSettings()
        setupTouchListener()
        setupClickListener()

        // Retrieve the playback mode from the parent activity
        (activity as? LiveStreamActivity)?.volume?.let {
            setPlaybackMode(it)
        }
            ?: throw IllegalArgumentException("This cannot be cast to ${LiveStreamActivity::class.java.simpleName}")

        // With an event, the view starts in the enabled state: rotation 1 and playback started.
        if (hasEventId) applyStreamState(true)

        // Starts the 1000 ms polling loop. The loop ends when the lookup returns null or in
        // onDestroyView.
        refreshDeviceStatus()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one.
        liveStreamViewModel.onConnectionChanged()
    }

    /**
     * Polling is stopped before the binding is cleared, because onDeviceLoaded can run from a
     * queued callback.
     */
    override fun onDestroyView() {
        stopPolling()
        super.onDestroyView()
        _binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        _binding = null
        // The sound was loaded in onCreate, so it is released here, at the matching point of the
        // lifecycle.
        sound.release()
    }

    /**
     * Called at the start of every bindDeviceView, before any view is touched.
     */
    protected open fun onBeforeDeviceBind() { }

    /**
     * The presenter from openDeviceScreen must be a DeviceCardPresenter, or the cast throws. A tap
     * on the card hands the same presenter to bindDeviceActionView.
     */
    protected fun bindDeviceView(gdoDevice: Device2, container: View) {
        onBeforeDeviceBind()

        val presenter = deviceApi.openDeviceScreen(gdoDevice, context as Activity?) as DeviceCardPresenter

        // DeviceImage
        val typeResId = if (gdoDevice.isOnline) gdoDevice.getTypeResIdForMode(presenter.isPolling) else gdoDevice.typeResId
        // The icon is left as is when a vgdo's state is unknown.
        if (!DeviceProperties.isVgdo(gdoDevice) || !gdoDevice.isStateUnknown) {
            container.findViewById<SmartImageView>(ViewIds.device_icon).setImageResourceId(typeResId)
        }

        // Name
        container.findViewById<TextView>(ViewIds.text_device_action).text =
            requireContext().getString(gdoDevice.defaultNameRes)

        // Inner and outer ring of the device icon
        val ring = requireContext().getDrawable(R.drawable.device_ring_camera_details) as LayerDrawable
        // Inner ring shows the open state only for a door device that is online.
        ring.setDrawableByLayerId(R.id.inner_ring, if (DeviceProperties.isDoorDevice(gdoDevice) && gdoDevice.isOnline) requireContext().getDrawable(R.drawable.circle_open_state) else requireContext().getDrawable(R.drawable.circle_white))
        // Checks run in order: monitor-only, then unknown state, then online and not blocked.
        // Example: an online device with blocked control gets the error ring.
        ring.setDrawableByLayerId(R.id.outer_ring, if (gdoDevice.isMonitorOnlyMode) requireContext().getDrawable(R.drawable.monitor_ring) else if (gdoDevice.isStateUnknown) requireContext().getDrawable(R.drawable.unknown_ring) else if (gdoDevice.isOnline && !gdoDevice.isControlBlocked) requireContext().getDrawable(R.drawable.normal_ring) else requireContext().getDrawable(R.drawable.error_ring))
        container.findViewById<SmartImageView>(ViewIds.device_ring).setBackground(ring)

        // Listener
        container.setOnClickListener { bindDeviceActionView(presenter, container, it) }

        // INVISIBLE keeps the progress bar's space in the layout when it is hidden.
        container.findViewById<ProgressBar>(ViewIds.device_progress).visibility = if (presenter.isPolling) View.VISIBLE else View.INVISIBLE

        // Re-applies the action layout when it was open before, so binding the card again does not
        // close it.
        if (deviceActionShown) {
            val nameText = container.findViewById<TextView>(ViewIds.text_device_action)
            val smartImageViewInner = container.findViewById<SmartImageView>(ViewIds.device_icon)
            val smartImageView = container.findViewById<SmartImageView>(ViewIds.device_ring)
            bindDeviceActionLayout(presenter, nameText, smartImageViewInner, smartImageView)
        }
    }

    /**
     * Statuses 0 and 1 hide the overlay. Status 2 shows the offline text without a retry. Status 3
     * shows the error text with a retry. Any other status leaves the overlay unchanged.
     */
    protected open fun bindStatusOverlay(container: View, status: Int) {
        val cameraText = getString(if (deviceType == DeviceType3.CAMERA_VKP) R.string.keypad_lc else R.string.camera_lc)

        when (status) {
            0, 1 -> {

                container.visibility = View.GONE
            }

            2 -> {

                container.visibility = View.VISIBLE
                val infoMsg = String.format(getString(R.string.camera_is_offline_v3), cameraText)
                container.findViewById<TextView>(ViewIds.tv_status_message).text = infoMsg
                container.findViewById<TextView>(ViewIds.tv_retry).visibility = View.GONE
            }

            3 -> {

                container.visibility = View.VISIBLE

                val infoMsg = String.format(getString(R.string.camera_has_error), cameraText)
                container.findViewById<TextView>(ViewIds.tv_status_message).text = infoMsg
                container.findViewById<TextView>(ViewIds.tv_retry).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Trace: a non-zero status enables the view; status 0 with enable=true disables it; status 0
     * with enable=false leaves isEnabled as it was.
     */
    protected fun setControlStatus(view: View, status: Int, enable: Boolean = true) {
        setControlColor(view, when (status) {
            0 -> R.color.myq3_disabled
            1 -> R.color.myq3_text_icons
            2 -> R.color.myq3_icon_color_activated
            else -> R.color.myq3_disabled
        })

        if (status != 0 || enable) {
            view.isEnabled = status != 0
        }
    }

    /**
     * The result of applyDeviceState is not checked here, and the flag is set in either case.
     */
    private fun bindDeviceActionLayout(presenter: DeviceCardPresenter, nameText: TextView, smartImageViewInner: SmartImageView, smartImageView: SmartImageView) {
        applyDeviceState(presenter, nameText, smartImageViewInner, smartImageView)

        deviceActionShown = true
        nameText.setOnClickListener {
            onDeviceActionSelected(nameText, smartImageViewInner, smartImageView, presenter, it)
        }
    }

    /**
     * The layout is switched only when applyDeviceState returns true, meaning the presenter is
     * neither polling nor unsupported.
     */
    private fun bindDeviceActionView(
        presenter: DeviceCardPresenter,
        container: View,
        view: View
    ) {
        val nameText = container.findViewById<TextView>(ViewIds.text_device_action)
        val smartImageViewInner = container.findViewById<SmartImageView>(ViewIds.device_icon)
        val smartImageView = container.findViewById<SmartImageView>(ViewIds.device_ring)

        if (applyDeviceState(presenter, nameText, smartImageViewInner, smartImageView)) {
            container.findViewById<TextView>(ViewIds.text_device_action).setOnClickListener {
                onDeviceActionClick(container, presenter, it)
            }

            bindDeviceActionLayout(
                presenter,
                container.findViewById(ViewIds.text_device_action),
                container.findViewById(ViewIds.device_icon),
                container.findViewById(ViewIds.device_ring)
            )
        }
    }

    private fun applyDeviceState(
        presenter: DeviceCardPresenter,
        nameText: TextView,
        smartImageViewInner: SmartImageView,
        smartImageView: SmartImageView
    ): Boolean {
        // Polling or unsupported devices get no action layout. The false return makes callers
        // skip binding it.
        val shouldHide = presenter.isPolling || presenter.isUnsupported

        if (shouldHide) {
            return false
        }

        // Shows the name text over the icon and ring. INVISIBLE keeps their space.
        nameText.visibility = View.VISIBLE
        smartImageViewInner.visibility = View.INVISIBLE
        smartImageView.visibility = View.INVISIBLE

        return true
    }

    /**
     * Restores the icon and ring, then asks the presenter to refresh.
     */
    private fun onDeviceActionClick(
        container: View,
        presenter: DeviceCardPresenter,
        view: View
    ) {
        container.findViewById<TextView>(ViewIds.text_device_action).visibility = View.GONE
        container.findViewById<SmartImageView>(ViewIds.device_icon).visibility = View.VISIBLE
        container.findViewById<SmartImageView>(ViewIds.device_ring).visibility = View.VISIBLE

        presenter.refreshOnResume()
    }

    /**
     * Logs the selection, restores the icon and ring, and clears deviceActionShown so a later
     * bindDeviceView does not reopen the layout.
     */
    private fun onDeviceActionSelected(
        deviceActionLayout: View,
        deviceIcon: SmartImageView,
        mainLayout: SmartImageView,
        deviceTypeHandler: DeviceCardPresenter,
        view: View
    ) {
        analyticsTracker.logSelectContentEvent(
            AnalyticsCategory.LIVE_STREAM,
            AnalyticsAction.GARAGE_DOOR_OPENER,
            null,
            CameraDevice.getTypeNameFromType(deviceType),
            null
        )

        deviceActionLayout.visibility = View.GONE
        deviceIcon.visibility = View.VISIBLE
        mainLayout.visibility = View.VISIBLE

        deviceActionShown = false

        deviceTypeHandler.refreshOnResume()

    }

    companion object
}
