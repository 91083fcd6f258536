/*
 * Shows a camera live stream full screen in portrait, with the GL surface widened to keep the
 * stream's aspect ratio and moved sideways inside the root view. onViewCreated holds back the
 * enter transition and sizes the surface, either at once or after its first layout. It stores the
 * pan limit in maxPan, then wires the GL surface, touch handling and buttons. Drags and the two
 * arrow buttons feed updatePanPosition, which clamps each move to the surface's current x and
 * maxPan and logs end-of-pan analytics events. Base-class callbacks for status, mic, volume,
 * frames and device update the spinner, controls, arrows and error overlay.
 */
package com.veldetro.myq.features.live_stream

import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.lifecycleScope
import com.veldetro.myq.veldetro.R
import com.veldetro.myq.veldetro.databinding.FragmentLiveStreamFullScreenPortraitBinding
import com.google.android.material.button.MaterialButton
import com.renriza.im.MyGLRenderer
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import myq.sdk.ApiRegistry
import myq.sdk.data.model.Device2
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.data.model.devices.CameraDevice
import myq.sdk.data.model.devices.DeviceType3 as DeviceType
import myq.sdk.external.api.AnalyticsApi
import myq.sdk.internal.api.utils.putEnumToBundle

class LiveStreamFullScreenPortraitFragment : LiveStreamBaseFragment<FragmentLiveStreamFullScreenPortraitBinding>(
    FragmentLiveStreamFullScreenPortraitBinding::inflate
) {

    /**
     * Returning true consumes every touch, so the detector receives the whole gesture and can
     * report scrolls. The detector is lateinit; it is assigned in onViewCreated before this
     * listener is attached.
     */
    private val surfaceTouchListener = View.OnTouchListener { _, event ->
        mSurfaceViewGestureDetector.onTouchEvent(event)
        true
    }

    private val analyticsService: AnalyticsApi = ApiRegistry.trackerApi
    private lateinit var mSurfaceViewGestureDetector: GestureDetector
    /**
     * Root width minus the widened surface width, so it is zero or negative when the surface is at
     * least as wide as the root. The surface's x is meant to stay between maxPan and 0. Example: a
     * root of 1080 and a surface of 3240 give -2160.
     */
    private var maxPan = 0

    private val gestureListener = object : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(
            e1: MotionEvent,
            e2: MotionEvent,
            distanceX: Float,
            distanceY: Float,
        ): Boolean {
            // This passes the horizontal displacement since the previous scroll event, so the
            // surface follows the finger.
            updatePanPosition(-distanceX)
            return true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mSurfaceViewGestureDetector = GestureDetector(context, gestureListener)

        // We'll use an enter transition and that requires us to postpone it until the surface
        // is ready
        postponeEnterTransition()

        // Resize the surfaceView to keep the stream's aspect ratio, based on the original height
        // passed in the arguments
        binding.surfaceView.apply {
            // Before a layout pass, or while one is pending, width and height are not final, so
            // the sizing waits for the next layout change.
            if (!ViewCompat.isLaidOut(this) || isLayoutRequested) {
                addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int,
                    ) {
                        // Removed first because setting layoutParams below triggers another
                        // layout, which would otherwise run this resize again.
                        v.removeOnLayoutChangeListener(this)

                        val originalHeight = arguments?.getInt("surface_view_original_height", 0) ?: 0
                        val params = layoutParams
                        // Example: a laid-out height of 1920 and an original height of 640 give a
                        // multiple of 3, so a width of 1080 becomes 3240.
                        val multiple = height.toFloat() / originalHeight
                        params.width = (width * multiple).toInt()
                        // Computed from the new width before it is applied, so maxPan does not
                        // depend on the relayout that follows.
                        maxPan = binding.root.width - params.width
                        layoutParams = params
                        // Start the enter transition since the surface view has a measured width and
                        // height now
                        startPostponedEnterTransition()
                    }
                })
            } else {
                // Same sizing as the listener branch, run at once because the view already has
                // final dimensions.
                val originalHeight = arguments?.getInt("surface_view_original_height", 0) ?: 0
                val params = layoutParams
                val multiple = height.toFloat() / originalHeight
                params.width = (width * multiple).toInt()
                maxPan = binding.root.width - params.width
                layoutParams = params
                // Start the enter transition since the surface view has a measured width and
                // height now
                startPostponedEnterTransition()
            }
        }

        setupGlSurface(binding.surfaceView)

        binding.surfaceView.setOnTouchListener(surfaceTouchListener)

        setupListeners()
        // Checked once, when the view is created; the actuator container is not re-shown here if
        // gdoActuator changes later.
        updateGdoActuatorVisibility()
    }

    private fun setupListeners() {
        binding.apply {
            imageDownArrow.setOnClickListener { activity?.onBackPressed() }
            btnVolume.setOnClickListener { toggleScreenMode() }
            containerLivestreamError.findViewById<TextView>(R.id.tv_retry)
                .setOnClickListener { resetStreamState() }

            setupArrowTouch(imageNextArrow, true)
            setupArrowTouch(imagePreviousArrow, false)
        }
    }

    private fun updateGdoActuatorVisibility() {
        binding.containerGdoActuator.visibility =
            if (liveStreamViewModel.gdoActuator == null) View.GONE else View.VISIBLE
    }

    override fun onDeviceLoaded(device: Device2) {
        bindDeviceView(device, binding.containerGdoActuator)
    }

    /**
     * In status 1 the snapshot control gets status 1, while the volume and mic controls get the
     * view model's getQuality() and getRotation() values. Statuses 0, 2 and 3 put all three
     * controls in status 0 and hide the arrows; they differ only in the spinner. Any other status
     * changes only the overlay.
     */
    override fun onStatusUpdated(status: Int) {
        binding.apply {
            when (status) {
                1 -> {
                    progressBar.visibility = View.INVISIBLE
                    updateControlButtons(
                        1,
                        liveStreamViewModel.getQuality(),
                        liveStreamViewModel.getRotation()
                    )
                    btnMic.isEnabled = true
                    setArrowsVisibility(View.VISIBLE)
                }

                0 -> {
                    progressBar.visibility = View.VISIBLE
                    updateControlButtons(0, 0, 0)
                    setArrowsVisibility(View.GONE)
                }

                2,
                3 -> {
                    progressBar.visibility = View.INVISIBLE
                    updateControlButtons(0, 0, 0)
                    setArrowsVisibility(View.GONE)
                }
            }
            // Runs for every status, including those the when above does not match.
            bindStatusOverlay(containerLivestreamError, status)
        }
    }

    override fun onMicStatusUpdated(status: Int) {
        context?.let {
            val iconRes = getControlIconRes(1, status)
            binding.btnMic.icon = ContextCompat.getDrawable(it, iconRes)
        }
        // The third argument is false only when the stream state is 1 and the mic status is 0.
        setControlStatus(
            binding.btnMic,
            status,
            !(liveStreamViewModel.getState() == 1 && status == 0)
        )
    }

    override fun onVolumeStatusUpdated(status: Int) {
        context?.let {
            val iconRes = getControlIconRes(2, status)
            binding.btnVolume.icon = ContextCompat.getDrawable(it, iconRes)
        }
        setControlStatus(binding.btnVolume, status)
    }

    /**
     * The Y, U and V planes go to the renderer first, so the render requested below draws this
     * frame.
     */
    override fun onVideoFrameReceived(videoFrameData: VideoFrame) {
        (renderer as MyGLRenderer).setYuvData(
            videoFrameData.y, videoFrameData.u, videoFrameData.v,
            videoFrameData.width, videoFrameData.height
        )
        binding.surfaceView.requestRender()
    }

    override fun onEnabledUpdated(enabled: Boolean) {
        bindControlListener(binding.btnMic, enabled)
    }

    /**
     * A tap pans once by 100 px. A long press repeats that pan every 200 ms until release. getNext
     * true moves the surface left, showing more of its right side.
     */
    private fun setupArrowTouch(view: ImageView, getNext: Boolean) {
        // Local to each call, so the next and previous arrows each keep their own action flag and
        // job.
        var currentAction = ""
        var job: Job? = null

        fun cancelChevronJob() {
            job?.cancel()
            job = null
        }

        val detector = GestureDetector(
            context,
            object : GestureDetector.SimpleOnGestureListener() {
                // Returning true from onDown lets the detector keep tracking the gesture, so it
                // can report the tap or long press.
                override fun onDown(e: MotionEvent): Boolean = true

                override fun onLongPress(e: MotionEvent) {
                    currentAction = IS_CHEVRON_LONG_PRESSED
                    // Cancels any earlier loop so at most one repeating pan runs for this arrow.
                    cancelChevronJob()
                    // Keep panning while the arrow is held down
                    job = viewLifecycleOwner.lifecycleScope.launch {
                        // Runs until the arrow's ACTION_UP or ACTION_CANCEL cancels it, or until
                        // the view is destroyed.
                        while (true) {
                            panChevron()
                            delay(200)
                        }
                    }
                }

                override fun onSingleTapUp(e: MotionEvent): Boolean {
                    panChevron()
                    return true
                }

                fun panChevron() {
                    if (getNext) {
                        analyticsService.logSelectContentEvent(
                            AnalyticsEvents.AnalyticsCategory.LIVE_STREAM,
                            AnalyticsEvents.AnalyticsAction.PAN_RIGHT,
                            null,
                            CameraDevice.getTypeNameFromType(deviceType),
                            null,
                        )
                        // A negative shift moves the surface left, revealing its right side, so it
                        // is logged as PAN_RIGHT.
                        updatePanPosition(-100f)
                    } else {
                        analyticsService.logSelectContentEvent(
                            AnalyticsEvents.AnalyticsCategory.LIVE_STREAM,
                            AnalyticsEvents.AnalyticsAction.PAN_LEFT,
                            null,
                            CameraDevice.getTypeNameFromType(deviceType),
                            null,
                        )
                        updatePanPosition(100f)
                    }
                }
            }
        )

        view.setOnTouchListener { _, event ->
            // Stop the repeating pan when a long press is released
            if ((event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) &&
                currentAction == IS_CHEVRON_LONG_PRESSED
            ) {
                currentAction = ""
                cancelChevronJob()
            }

            detector.onTouchEvent(event)
        }
    }

    /**
     * maxPanLeft is how far the surface may move right before its left edge reaches 0. maxPanRight
     * is the negative distance it may move left before x reaches maxPan. Example: maxPan -840 and
     * x -700 give 700 and -140.
     */
    private fun updatePanPosition(panBy: Float) {
        val maxPanLeft = 0 - binding.surfaceView.x
        val maxPanRight = maxPan - binding.surfaceView.x
        updateArrowVisibility(panBy, maxPanLeft, maxPanRight)

        // Log max pan analytics events
        if (binding.imageNextArrow.visibility == View.GONE) analyticsService.logSelectContentEvent(
            AnalyticsEvents.AnalyticsCategory.LIVE_STREAM,
            AnalyticsEvents.AnalyticsAction.PAN_RIGHT_END,
            null,
            CameraDevice.getTypeNameFromType(deviceType),
            null,
        )
        if (binding.imagePreviousArrow.visibility == View.GONE) analyticsService.logSelectContentEvent(
            AnalyticsEvents.AnalyticsCategory.LIVE_STREAM,
            AnalyticsEvents.AnalyticsAction.PAN_LEFT_END,
            null,
            CameraDevice.getTypeNameFromType(deviceType),
            null,
        )

        // Clamps to the remaining room. With the numbers above, a pan of -100 shifts by -100,
        // while -200 becomes -140 and stops at the right end.
        val shiftBy = if (panBy > 0) panBy.coerceAtMost(maxPanLeft) else panBy.coerceAtLeast(maxPanRight)
        binding.surfaceView.animate().xBy(shiftBy)
    }

    private fun updateArrowVisibility(panBy: Float, maxPanLeft: Float, maxPanRight: Float) {
        // Hidden only on strict overshoot. A left pan landing exactly on the limit, such as -140
        // against -140, keeps the arrow visible. Both arrows are reassigned on every call, which
        // overrides setArrowsVisibility.
        binding.imageNextArrow.visibility = if (panBy < maxPanRight && panBy < 0) View.GONE else View.VISIBLE
        binding.imagePreviousArrow.visibility = if (panBy > maxPanLeft && panBy > 0) View.GONE else View.VISIBLE
    }

    private fun updateControlButtons(
        snapshotStatus: Int,
        volumeStatus: Int,
        micStatus: Int,
    ) {
        setControlStatus(binding.btnSnapshot, snapshotStatus)
        setControlStatus(binding.btnVolume, volumeStatus)
        setControlStatus(binding.btnMic, micStatus)
    }

    private fun setArrowsVisibility(visibility: Int) {
        binding.imageNextArrow.visibility = visibility
        binding.imagePreviousArrow.visibility = visibility
    }

    /**
     * The color is treated as a color resource id; views that are not MaterialButtons are left
     * unchanged.
     */
    override fun setControlColor(view: View, color: Int) {
        if (view is MaterialButton) {
            view.setIconTintResource(color)
        }
    }

    override fun onStoragePermissionChanged(granted: Boolean) {
        bindSnapshotButton(granted, binding.btnSnapshot)
    }

    companion object {
        private const val IS_CHEVRON_LONG_PRESSED = "IS_CHEVRON_LONG_PRESSED"
        /**
         * The key "surface_view_original_height" must match the one read in onViewCreated. If it
         * is missing, the read falls back to 0.
         */
        fun newInstance(
            deviceId: String,
            deviceType: DeviceType,
            sessionId: String,
            originalHeight: Int,
        ): LiveStreamFullScreenPortraitFragment = LiveStreamFullScreenPortraitFragment().apply {
            arguments = Bundle().apply {
                putString("deviceId", deviceId)
                putEnumToBundle("device_type", deviceType)
                putString("session_id", sessionId)
                putInt("surface_view_original_height", originalHeight)
            }
        }
    }
}
