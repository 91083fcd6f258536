/*
 * Power-up instruction screen for a camera. The camera type argument picks the image. Next tracks
 * the start of discovery and opens the discovery screen for "SGC". The support link tracks and
 * reports an invalid-state error, then shows the LED instructions dialog. The view model is the
 * activity-scoped one shared with the other setup fragments.
 */
package com.veldetro.myq.features.setup.cameras

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.dialog.CameraLedInstructionsDialog
import myq.sdk.ApiRegistry
import myq.sdk.internal.api.tracker.other.CameraTracker

class CameraPowerUpFragment : BaseFragment()  {

    private lateinit var viewModel: SetupCameraViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v: View = inflater.inflate(R.layout.setup_camera_power_up, container, false)

        setActionBarVisible(true)
        setCustomTitle(getString(R.string.Power_Up))

        // Obtained here instead of in onCreate, so it is only available once the view has been
        // created.
        viewModel = ViewModelProviders.of(baseActivity).get(SetupCameraViewModel::class.java)

        // Nullable cast; the dialog below is not shown when there is no activity.
        val setupActivity = activity as SetupCameraActivity?

        val cameraType = this.arguments?.getInt(CAMERA_TYPE) ?: throw IllegalArgumentException("device type is missing")

        // getInt returns 0 for a missing key, so the exception above only fires when there are no
        // arguments at all. Only type 1 swaps in the big outdoor image, and any other value keeps
        // the layout's default.
        if (cameraType == 1) { // it's an outdoor camera, show a big image
            val bigOutdoorCameraImg = v.findViewById<ImageView>(ViewIds.bigOutdoorCameraImg)
            bigOutdoorCameraImg.setImageResource(R.drawable.outdoor_camera_big)
        }

        v.findViewById<Button>(ViewIds.powerUpNextButton).setOnClickListener {
            // Discovering-started is recorded before the scan screen opens, and the type is always
            // "sgc_camera".
            ApiRegistry.cameraTracker.trackCameraDiscoveringStarted("sgc_camera", null)
            changeFragment(CameraDiscoveryFragment.newInstance("SGC"), "setup_camera_scan_devices")
        }

        v.findViewById<TextView>(ViewIds.powerUpSupportTv).setOnClickListener {
            // The error is tracked with no device id, because no device has been discovered yet at
            // this step, and it is also reported through the view model.
            val cameraError = CameraTracker.CameraError.CAMERA_INVALID_STATE.value
            ApiRegistry.cameraTracker.trackCameraVideoAccess(cameraError, "sgc_camera", null)
            viewModel.reportError(cameraError)
            val cameraLedDialog = CameraLedInstructionsDialog.newInstance()
            setupActivity?.supportFragmentManager?.let { cameraLedDialog.show(it, "CameraLedDialog") }
        }

        return v
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object  Factory {
        private const val CAMERA_TYPE: String = "camera_type"

        /**
         * Stores the type under CAMERA_TYPE for onCreateView to read.
         */
        fun newInstance(deviceType : Int) : CameraPowerUpFragment {
            val args = Bundle()
            args.putInt(CAMERA_TYPE, deviceType)
            val fragment = CameraPowerUpFragment()
            fragment.arguments = args

            return fragment
        }
    }
}
