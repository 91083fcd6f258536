/*
 * Shows a device's live video stream full screen. Each decoded YUV frame goes to a GL renderer,
 * and the first frame fixes the surface's aspect ratio in the constraint layout. On view creation
 * it wires click handlers, shows the door actuator only for a known device, hides the status bar
 * and sets the orientation the view model asks for. The base class feeds status, device, mic and
 * volume updates through the overridden callbacks, which map them onto the spinner, control
 * buttons and error overlay. Leaving, by the fullscreen icon or the view model's portrait event,
 * goes through the activity's back press.
 */
package com.veldetro.myq.features.live_stream

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.veldetro.databinding.FragmentLiveStreamFullScreenLandscapeBinding
import com.ixvemex.android.view.SmartImageView
import com.google.android.material.button.MaterialButton
import com.renriza.im.MyGLRenderer
import com.renriza.mobilecorelibrary.R
import myq.sdk.data.model.Device2
import myq.sdk.data.model.devices.DeviceType3 as DeviceType
import myq.sdk.internal.api.utils.putEnumToBundle

class LiveStreamFullscreenFragment : LiveStreamBaseFragment<FragmentLiveStreamFullScreenLandscapeBinding>(
    inflate = FragmentLiveStreamFullScreenLandscapeBinding::inflate
) {
    companion object {
        /**
         * Parameters travel in the arguments Bundle rather than the constructor, so they are
         * restored when the system recreates the fragment.
         */
        fun createInstance(deviceId: String, deviceType: DeviceType, sessionId: String): LiveStreamFullscreenFragment {
            return LiveStreamFullscreenFragment().apply {
                arguments = Bundle().apply {
                    putString("deviceId", deviceId)
                    putEnumToBundle("device_type", deviceType)
                    putString("session_id", sessionId)
                }
            }
        }
    }

    /**
     * Assigned once, from the first decoded frame; whether it is initialized is what limits the
     * layout ratio change in onVideoFrameReceived to a single run.
     */
    private lateinit var dimensions: AspectRatio

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupGlSurface(binding.surfaceView)
        bindClickListeners()
        updateGdoActuatorVisibility()
        enterFullScreen()
        observeCloseEvents()
    }

    private fun goBack() {
        // With no attached activity this does nothing.
        activity?.onBackPressed()
    }

    private fun bindClickListeners() = with(binding) {
        fullscreenIconLandscape.setOnClickListener { goBack() }
        btnVolume.setOnClickListener { toggleScreenMode() }
        // The retry label inside the error overlay restarts the stream through resetStreamState.
        containerLivestreamError.findViewById<TextView>(ViewIds.tv_retry).setOnClickListener { resetStreamState() }
    }

    private fun updateGdoActuatorVisibility() {
        // Hidden entirely when no device has the view model's deviceName as its serial, so the
        // actuator takes no layout space.
        binding.containerGdoActuator.visibility =
            if (deviceApi.findDeviceBySerial(liveStreamViewModel.deviceName) == null) View.GONE else View.VISIBLE
    }

    private fun observeCloseEvents() {
        // Bound to the view lifecycle, so the observer is removed when the view is destroyed.
        liveStreamViewModel.getPortraitEvent().observe(viewLifecycleOwner) { goBack() }
    }

    override fun onStoragePermissionChanged(isGranted: Boolean) {
        bindSnapshotButton(isGranted, binding.btnSnapshot)
    }

    override fun setControlColor(controlViewBtn: View, colorRes: Int) {
        if (controlViewBtn is MaterialButton) {
            controlViewBtn.setIconTintResource(colorRes)
        }
    }

    override fun onDeviceLoaded(device: Device2) {
        bindDeviceView(
            gdoDevice = device,
            container = binding.containerGdoActuator
        )
    }

    /**
     * Sizes the actuator's label, ring and progress to the landscape circle size and the icon to
     * its own size before the device is bound; getDimension returns pixels as a float, truncated
     * here.
     */
    override fun onBeforeDeviceBind(): Unit = with(binding.containerGdoActuator) {
        val circleSize = this@LiveStreamFullscreenFragment.resources
            .getDimension(com.veldetro.android.liftmaster.myq.R.dimen.gdo_actuator_circle_landscape_dimension)
            .toInt()

        val gdoIcon = this@LiveStreamFullscreenFragment.resources
            .getDimension(com.veldetro.android.liftmaster.myq.R.dimen.gdo_actuator_gdo_icon_landscape_dimension)
            .toInt()

        findViewById<TextView>(ViewIds.text_device_action).apply {
            width = circleSize
            height = circleSize
        }

        findViewById<SmartImageView>(ViewIds.device_ring).apply {
            layoutParams.width = circleSize
            layoutParams.height = circleSize
        }

        findViewById<ProgressBar>(ViewIds.device_progress).apply {
            layoutParams.width = circleSize
            layoutParams.height = circleSize
        }

        findViewById<SmartImageView>(ViewIds.device_icon).apply {
            layoutParams.width = gdoIcon
            layoutParams.height = gdoIcon
        }
    }


    /**
     * Status 0 shows the spinner with all controls off. Status 1 hides it, turns snapshot on and
     * takes volume and mic states from getQuality and getRotation. Statuses 2 and 3 hide it with
     * controls off. Any other value leaves the buttons and spinner as they were.
     */
    override fun onStatusUpdated(currentStatus: Int) {
        when (currentStatus) {
            0 -> {
                binding.progressBar.visibility = View.VISIBLE
                applyButtonStates(0, 0, 0)
            }
            1 -> {
                binding.progressBar.visibility = View.INVISIBLE
                applyButtonStates(
                    snapshotStatus = 1,
                    volumeStatus = liveStreamViewModel.getQuality(),
                    micStatus = liveStreamViewModel.getRotation()
                )
                binding.btnMic.isEnabled = true
            }
            2,
            3 -> {
                binding.progressBar.visibility = View.INVISIBLE
                applyButtonStates(0, 0, 0)
            }
        }
        // The error overlay is updated for every status, including those the when ignores.
        bindStatusOverlay(binding.containerLivestreamError, currentStatus)
    }

    override fun onVideoFrameReceived(videoFrameData: VideoFrame) {
        (renderer as MyGLRenderer).setYuvData(
            videoFrameData.y,
            videoFrameData.u,
            videoFrameData.v,
            videoFrameData.width,
            videoFrameData.height
        )
        binding.surfaceView.requestRender()
        // Example: a first frame of 640x480 reduces to 4:3 and sets that ratio on the surface,
        // while 1000x1000 reduces to 1:1, matches nothing and falls back to 16:9. Later frames
        // never change the ratio, even if their size differs.
        if (!::dimensions.isInitialized) {
            dimensions = AspectRatio.fromDimensions(width = videoFrameData.width, height = videoFrameData.height)
            ConstraintSet().apply {
                clone(binding.rootLayout)
                setDimensionRatio(
                    binding.surfaceView.id,
                    dimensions.ratio
                )
                applyTo(binding.rootLayout)
            }
        }
    }

    private fun applyButtonStates(
        snapshotStatus: Int,
        volumeStatus: Int,
        micStatus: Int
    ) = with(binding) {
        setControlStatus(view = btnSnapshot, status = snapshotStatus)
        setControlStatus(view = btnVolume, status = volumeStatus)
        setControlStatus(view = btnMic, status = micStatus)
    }


    override fun onEnabledUpdated(isMicEnabled: Boolean) {
        bindControlListener(binding.btnMic, isMicEnabled)
    }

    override fun onMicStatusUpdated(controlStatus: Int) {
        context?.let {
            // The icon comes from getControlIconRes with 1 here and 2 for volume; without a
            // context the icon is left unchanged.
            binding.btnMic.icon = ContextCompat.getDrawable(it, getControlIconRes(1, controlStatus))
        }
        // The button is disabled only when the view model state is 1 and the control status is 0.
        setControlStatus(view = binding.btnMic, status = controlStatus, enable = !(liveStreamViewModel.getState() == 1 && controlStatus == 0 ) )
    }

    override fun onVolumeStatusUpdated(controlStatus: Int) {
        context?.let {
            binding.btnVolume.icon = ContextCompat.getDrawable(it, getControlIconRes(2, controlStatus))
        }
        setControlStatus(view = binding.btnVolume, status = controlStatus)

    }

    private fun enterFullScreen() {
        requireActivity().run {
            requestedOrientation = liveStreamViewModel.getRotationState()

            // WindowInsetsController exists from API 30; older versions use the FLAG_FULLSCREEN
            // window flag instead.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window?.run {
                    insetsController?.hide(WindowInsets.Type.statusBars())
                }
            } else {
                window?.apply {
                    addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                }
            }

            // Zeroes the margins of the activity's content view, whose layout params must be
            // ConstraintLayout's or the cast throws; reassigning them requests a new layout pass
            // so the change shows.
            findViewById<View>(R.id.content).apply {
                (layoutParams as ConstraintLayout.LayoutParams).apply {
                    setMargins(0, 0, 0, 0)
                    layoutParams = this
                }
            }
        }
    }
}
