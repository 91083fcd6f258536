/*
 * Shows a live camera stream: decoded YUV frames are handed to a GL renderer, drawn into a surface
 * view, and that view is sized through a ConstraintSet dimension ratio. The base fragment calls
 * the on...Updated callbacks with integer states, and these map to control styles, the loading
 * views, the error overlay and a colored status dot. Setup in onViewCreated runs in a fixed order.
 * The device-type ratio is applied last, and the first received frame replaces it once. Clicks and
 * view-model events either start analytics-logged fragment transactions into fullscreen modes or
 * call view-model methods.
 */
package com.veldetro.myq.features.live_stream

import android.content.pm.ActivityInfo
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.veldetro.databinding.FragmentLiveStreamBinding
import com.veldetro.myq.common.MyQBaseActivity
import com.veldetro.utils.dpToPx
import com.renriza.im.MyGLRenderer
import java.io.File
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.data.model.Device2
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.devices.DeviceType3 as DeviceType
import myq.sdk.external.api.AnalyticsApi
import myq.sdk.external.api.device.property.ext.isValidProperty
import myq.sdk.internal.api.utils.putEnumToBundle

/**
 * The lambda tells the base class how to inflate this fragment's binding, so `binding` is typed as
 * FragmentLiveStreamBinding here.
 */
class LiveStreamFragment : LiveStreamBaseFragment<FragmentLiveStreamBinding>(
    { inflater, container, attachToParent ->
        FragmentLiveStreamBinding.inflate(inflater, container, attachToParent)
    }
) {

    companion object {
        /**
         * Packs the arguments under fixed keys that mix camelCase and snake_case, so any reader
         * must use exactly these strings.
         */
        fun newInstance(
            deviceId: String,
            deviceType: DeviceType,
            cameraName: String,
            sessionId: String,
            eventId: String
        ): LiveStreamFragment {
            return LiveStreamFragment().apply {
                arguments = Bundle().apply {
                    putString("deviceId", deviceId)
                    putEnumToBundle("device_type", deviceType)
                    putString("cameraName", cameraName)
                    putString("session_id", sessionId)
                    putString("eventId", eventId)
                }
            }
        }
    }

    // Stays null until the first video frame arrives. It is set once from that frame's width and
    // height, so later frames never reapply the ratio.
    private var dimensions: AspectRatio? = null
    private val analytics: AnalyticsApi = ApiRegistry.trackerApi

    // The GL surface is set up before anything else touches it. applyVideoRatio runs last, so the
    // per-device default ratio holds until the first frame overrides it.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupGlSurface(binding.surfaceView)
        refreshContent()
        loadSnapshot()
        bindClickListeners()
        resetPortraitLayout()
        observeViewModel()
        applyVideoRatio()
    }

    /**
     * Обработка входящего кадра видео: обновляет surface и при первом кадре применяет aspectRatio.
     */
    override fun onVideoFrameReceived(videoFrameData: VideoFrame) {
        (renderer as MyGLRenderer).setYuvData(
            videoFrameData.y,
            videoFrameData.u,
            videoFrameData.v,
            videoFrameData.width,
            videoFrameData.height
        )
        // Asks the GL surface to draw the YUV planes that were just passed to the renderer.
        binding.surfaceView.requestRender()
        // Only the first frame derives a ratio. The `also` caches it in dimensions before its
        // string form reaches the ConstraintSet.
        if (dimensions == null) {
            applyAspectRatio(
                AspectRatio
                    .fromDimensions(videoFrameData.width, videoFrameData.height)
                    .also { dimensions = it }
                    .ratio
            )
        }
    }

    // Zoom is cleared and the view model is told the stream is not fullscreen whenever this
    // fragment resumes, for example on returning from a fullscreen fragment on the back stack.
    override fun onResume() {
        super.onResume()
        binding.surfaceView.resetZoom()
        liveStreamViewModel.setFullscreen(false)
    }

    // Zoom is reset before the superclass stops the fragment.
    override fun onStop() {
        binding.surfaceView.resetZoom()
        super.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // The loading views are refreshed from the view model's current state, not from `status`.
    // Values other than 0 to 3 leave the control styles unchanged, but they still update the
    // overlay and the dot.
    override fun onStatusUpdated(status: Int) {
        updateLoadingViews()
        when (status) {
            0 -> {
                // Connecting (0) and state 3 keep only the settings control styled as active. The
                // snapshot, volume and mic controls are styled inactive.
                applyControlStyles(0, 0, 0, 1)
            }
            1 -> {
                // In the streaming state (1), the volume and mic controls take the view model's
                // quality and rotation values, and the mic is re-enabled.
                applyControlStyles(
                    1,
                    liveStreamViewModel.getQuality(),
                    liveStreamViewModel.getRotation(),
                    1
                )
                binding.tvMic.setEnabled(true)
            }
            2 -> {
                // State 2 styles all four controls as inactive.
                applyControlStyles(0, 0, 0, 0)
            }
            3 -> {
                applyControlStyles(0, 0, 0, 1)
            }
        }
        bindStatusOverlay(binding.containerLivestreamError, status)
        updateStatusDot(status)
    }

    override fun onMicStatusUpdated(value: Int) {
        // Icon set 1 is the mic. The icon goes in the top slot, which is the slot setControlColor
        // tints.
        val iconResId = getControlIconRes(1, value)
        binding.tvMic.setCompoundDrawablesWithIntrinsicBounds(0, iconResId, 0, 0)
        // The third argument is false only when the stream state is 1 and the mic value is 0.
        setControlStatus(binding.tvMic, value, liveStreamViewModel.getState() != 1 || value != 0)
    }

    override fun onVolumeStatusUpdated(value: Int) {
        // Icon set 2 is volume, placed in the top slot like the mic icon.
        val iconResId = getControlIconRes(2, value)
        binding.tvVolume.setCompoundDrawablesWithIntrinsicBounds(0, iconResId, 0, 0)
        setControlStatus(binding.tvVolume, value)
    }

    // Tints only the top compound drawable, index 1, plus the text. Views that are not TextViews
    // are ignored.
    override fun setControlColor(view: View, colorResId: Int) {
        if (view is TextView) {
            val resolvedColor = ContextCompat.getColor(requireActivity().applicationContext, colorResId)
            DrawableCompat.setTint(view.compoundDrawables[1], resolvedColor)
            view.setTextColor(resolvedColor)
        }
    }

    override fun onEnabledUpdated(enabled: Boolean) {
        bindControlListener(binding.tvMic, enabled)
    }

    override fun onStoragePermissionChanged(enabled: Boolean) {
        bindSnapshotButton(enabled, binding.tvSnapshot)
    }

    override fun onDeviceLoaded(device: Device2) {
        updateDeviceStateText(device)
        bindDeviceView(device, binding.containerActuator)
    }

    // Forces portrait and shows the status bar again, using insets on API 30 and later and
    // clearing the fullscreen flag below that. It then restores a 16 dp top margin on the content
    // view.
    private fun resetPortraitLayout() {
        requireActivity().requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            requireActivity().window?.insetsController?.show(WindowInsets.Type.statusBars())
        } else {
            @Suppress("DEPRECATION")
            requireActivity().window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        // The cast needs the content view's parent to be a ConstraintLayout. Reassigning
        // layoutParams makes the new margin take effect.
        val contentView = requireActivity().findViewById<View>(com.renriza.mobilecorelibrary.R.id.content)
        (contentView?.layoutParams as ConstraintLayout.LayoutParams)
            .apply {
                setMargins(0, dpToPx(16), 0, 0)
            }
            .also {
                contentView.layoutParams = it
            }
    }

    private fun updateLoadingViews() {
        binding.run {
            // The last-frame image and the spinner are both shown only while the stream state is
            // 0.
            lastFrame.setVisibility(if (liveStreamViewModel.getState() == 0) View.VISIBLE else View.GONE)
            progressBar.setVisibility(if (liveStreamViewModel.getState() == 0) View.VISIBLE else View.GONE)
        }
    }

    private fun updateStatusDot(status: Int) {
        // Runs only in the placeholder case, where deviceName is null. States 0 and 1 are online,
        // 2 is offline, and any other value is an error.
        if (liveStreamViewModel.deviceName == null) {
            val colorId = when (status) {
                0,
                1 -> R.color.myq3_online_state
                2 -> R.color.myq3_offline_state
                else -> R.color.myq3_error_state
            }
            val color = ContextCompat.getColor(requireContext(), colorId)
            val statusIcon = ContextCompat.getDrawable(requireContext(), R.drawable.camera_status_dot)?.apply {
                setTint(color)
            }
            binding.deviceNameText.setCompoundDrawablesWithIntrinsicBounds(statusIcon, null, null, null)
            binding.deviceNameText.setCompoundDrawablePadding(dpToPx(8))
        }
    }

    private fun updateDeviceStateText(device: Device2) {
        val deviceStateUpdated = device.lastUpdated
        val state = device.state2
        // getPollInterval returns a string resource id. Its text becomes the first part of the
        // combined state line, and the status text becomes the second.
        val pollInterval = device.getPollInterval(state, deviceStateUpdated, false)
        val stateText = requireContext().getString(pollInterval)
        val deviceState = device.getStatusText(
            state,
            deviceStateUpdated,
            false,
            requireContext()
        )
        binding.deviceStateText.setText(
            requireContext().getString(R.string.device_state_for_video_pager, stateText, deviceState)
        )
    }

    private fun applyAspectRatio(aspectRatio: String) {
        // Cloning the container's current constraints means only the surface's ratio changes. All
        // other constraints stay as they are when the set is applied back.
        ConstraintSet()
            .apply {
                clone(binding.controlsContainer)
                setDimensionRatio(binding.surfaceView.id, aspectRatio)
            }
            .also {
                it.applyTo(binding.controlsContainer)
            }
    }

    /**
     * Применяет начальный aspect ratio по типу устройства.
     */
    private fun applyVideoRatio() {
        // CAMERA_VKP devices start at 4:3. Every other type starts at 16:9.
        val ratio = if (deviceType == DeviceType.CAMERA_VKP) {
            AspectRatio.RATIO_4_3
        } else {
            AspectRatio.RATIO_16_9
        }
        applyAspectRatio(ratio.ratio)
    }

    /**
     * Подставляет ранее сохранённый PNG-снапшот в качестве фонового изображения.
     */
    private fun loadSnapshot() {
        // Looks for camera-<deviceId>.png in the activity cache directory. The image is shown only
        // if it decodes and the view model reports the stream available. At alpha 128 of 255 on
        // black it appears dimmed to about half strength.
        File.separator.let { separator ->
            val snapshotPath = "${activity?.getCacheDir()}${separator}camera-$deviceId.png"
            if (File(snapshotPath).exists()) {
                val bitmap = BitmapFactory.decodeFile("${activity?.getCacheDir()}${separator}camera-$deviceId.png")
                if (bitmap != null && liveStreamViewModel.isAvailable()) {
                    binding.lastFrame.setImageBitmap(bitmap)
                    binding.lastFrame.setBackgroundColor(Color.BLACK)
                    binding.lastFrame.imageAlpha = 128
                }
            }
        }
    }

    private fun refreshContent() {
        // With no deviceName, the camera name from the arguments is shown. Otherwise the device is
        // looked up by serial.
        if (liveStreamViewModel.deviceName == null) {
            showPlaceholderState()
        } else {
            showDeviceInfo()
        }
    }

    // Each view's click is routed to the handler named below. The retry button is found inside the
    // error overlay by id.
    private fun bindClickListeners() {
        binding.tvVolume.setOnClickListener { onBackClicked(it) }
        binding.tvSettings.setOnClickListener { onSettingsClicked(it) }
        binding.lastFrameView.setOnClickListener { onExitClicked(it) }
        binding.dismissIcon.setOnClickListener { onPlayClicked(it) }
        binding.containerLivestreamError.findViewById<TextView>(ViewIds.tvRetry).setOnClickListener { onErrorRetryClicked(it) }
    }

    private fun onBackClicked(v: View?) {
        // Volume clicks are routed here and only toggle the screen mode.
        toggleScreenMode()
    }

    // Logs the event, shows loading, and stores deviceId in MyQTools.state.second. Then, depending
    // on isValidProperty, it either wakes the device or reloads device info with true.
    private fun onSettingsClicked(v: View?) {
        analytics.logSimpleEvent(AnalyticsCategory.LIVE_STREAM, AnalyticsAction.SETTINGS_ICON)
        (activity as MyQBaseActivity).messageHelper.showLoading()
        MyQTools.state.second = deviceId
        if (isValidProperty(deviceId)) {
            (activity as MyQBaseActivity).messageHelper?.showLoading()
            liveStreamViewModel.wakeUp(deviceId)
        } else {
            cameraSettingsViewModel.loadDeviceInfo(true)
        }
    }

    private fun onExitClicked(v: View?) {
        analytics.logSimpleEvent(AnalyticsCategory.LIVE_STREAM, AnalyticsAction.EXIT)
        activity?.finish()
    }

    // Ignored unless the stream state is 1. A valid property opens portrait fullscreen; otherwise
    // a stream is requested.
    private fun onPlayClicked(v: View?) {
        if (liveStreamViewModel.getState() == 1) {
            if (isValidProperty(deviceId)) {
                openFullScreenPortrait()
            } else {
                liveStreamViewModel.requestStream()
            }
        }
    }

    private fun onErrorRetryClicked(v: View?) {
        resetStreamState()
    }

    private fun showPlaceholderState() {
        // The status text and divider are hidden, and the dot reflects the current stream state.
        binding.deviceNameText.text = cameraName
        binding.deviceStateText.visibility = View.GONE
        binding.gdoActuatorDivider.visibility = View.GONE
        updateStatusDot(liveStreamViewModel.getState())
    }

    private fun showDeviceInfo() {
        // If no device matches the serial, nothing is updated.
        deviceApi.findDeviceBySerial(liveStreamViewModel.deviceName)?.apply {
            binding.deviceNameText.text = this.name
            binding.deviceStateText.visibility = View.VISIBLE
            binding.gdoActuatorDivider.visibility = View.VISIBLE
            onDeviceLoaded(this)
        }
    }

    // The third argument styles the mic control even though the parameter is named loading.
    private fun applyControlStyles(snapshot: Int, volume: Int, loading: Int, settings: Int) {
        setControlStatus(binding.tvSnapshot, snapshot)
        setControlStatus(binding.tvVolume, volume)
        setControlStatus(binding.tvMic, loading)
        setControlStatus(binding.tvSettings, settings)
    }

    /**
     * Переключает GL-плеер в полноэкранный ландшафтный режим.
     */
    private fun openFullScreenLandscape() {
        // Replaces the content container with the landscape fragment and shares the surface as a
        // transition element. The back stack entry lets Back return here, and reordering is
        // allowed, which fragment shared-element transitions require.
        analytics.logSimpleEvent(
            AnalyticsCategory.LIVE_STREAM,
            AnalyticsAction.LIVE_STREAM_FULL_SCREEN_LANDSCAPE
        )
        activity?.supportFragmentManager?.run {
            beginTransaction().apply {
                addSharedElement(binding.surfaceView, getString(R.string.surface_view_transition_full_screen))
                replace(
                    com.renriza.mobilecorelibrary.R.id.content,
                    LiveStreamFullscreenFragment.createInstance(
                        deviceId,
                        deviceType,
                        sessionId
                    ),
                    "DeviceDetailsFullScreenLandscapeFragment"
                )
                addToBackStack("DeviceDetailsFullScreenLandscapeFragment")
                setReorderingAllowed(true)
                commit()
            }
        }
    }

    /**
     * Переключает GL-плеер в полноэкранный портретный режим.
     */
    private fun openFullScreenPortrait() {
        // Same transaction as the landscape path, but it passes the surface's current height to
        // the portrait fragment.
        analytics.logSimpleEvent(
            AnalyticsCategory.LIVE_STREAM,
            AnalyticsAction.LIVE_STREAM_FULL_SCREEN_PORTRAIT
        )
        activity?.supportFragmentManager?.run {
            beginTransaction().apply {
                addSharedElement(binding.surfaceView, getString(R.string.surface_view_transition_full_screen))
                replace(
                    com.renriza.mobilecorelibrary.R.id.content,
                    LiveStreamFullScreenPortraitFragment.newInstance(
                        deviceId,
                        deviceType,
                        sessionId,
                        binding.surfaceView.height
                    ),
                    "DeviceDetailsFullScreenFragment"
                )
                addToBackStack("DeviceDetailsFullScreenFragment")
                setReorderingAllowed(true)
                commit()
            }
        }
    }

    private fun observeViewModel() {
        with(liveStreamViewModel) {
            // Observers are tied to viewLifecycleOwner, so they stop when the view is destroyed
            // and are added again on the next onViewCreated.
            getLandscapeEvent().observe(viewLifecycleOwner) { onFullScreenRequested(it) }
            getNav().observe(viewLifecycleOwner) { onRetryRequested(it) }
            getErrorData().observe(viewLifecycleOwner) { onWakeupError(it) }
        }
    }

    private fun onFullScreenRequested(v: Void?) {
        openFullScreenLandscape()
    }

    private fun onRetryRequested(x: Unit) {
        // A navigation event reloads camera device info with true, the same call onSettingsClicked
        // uses when isValidProperty is false.
        cameraSettingsViewModel.loadDeviceInfo(true)
    }

    // Open dialogs are dismissed first, then the wake-up error code is put into the retry dialog's
    // message.
    private fun onWakeupError(errorCode: String) {
        (activity as MyQBaseActivity).messageHelper?.dismissAllDialogs()
        val message = getString(R.string.vkp_wakeup_try_again_dialog_message, errorCode)
        val title = getString(R.string.vkp_wakeup_try_again_dialog_title)
        showErrorDialog(message, title)
    }
}
