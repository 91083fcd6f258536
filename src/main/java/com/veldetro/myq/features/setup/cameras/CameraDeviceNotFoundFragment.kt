/*
 * Error screen shown when a camera cannot be found or the Bluetooth connection failed. The boolean
 * argument chooses between the connection-error and not-found text. Retry goes back differently
 * for Hawkeye cameras, the detail text opens the LED instructions dialog, and the call-to-action
 * starts pro dealer setup through the host activity.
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
import com.veldetro.myq.features.setup.SetupBaseActivity

class CameraDeviceNotFoundFragment : BaseFragment() {

    /**
     * Activity-scoped and shared with the other setup fragments, so isHawkeyeCamera reflects the
     * camera picked earlier in the flow.
     */
    private lateinit var viewModel: SetupCameraViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(baseActivity).get(SetupCameraViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.setup_camera_device_not_found, container, false)

        setActionBarVisible(true)
        setHomeUpButtonVisible(false)

        // When the argument is missing, the screen falls back to the not-found mode.
        val isConnectionError = this.arguments?.getBoolean(SHOW_CONNECTION_INFO, false) ?: false

        if (isConnectionError) {
            setCustomTitle(getString(R.string.cannot_connect))
            // In connection-error mode the pro dealer call-to-action is hidden and the title text
            // is replaced.
            view.findViewById<TextView>(ViewIds.cameraFoundCallToAction).visibility = View.GONE
            view.findViewById<TextView>(ViewIds.titleText).text = getString(R.string.unable_to_connect_camera)
        } else {
            setCustomTitle(getString(R.string.device_not_found_title))
            // Hawkeye cameras hide both camera images in not-found mode.
            if (viewModel.isHawkeyeCamera()) {
                view.findViewById<ImageView>(ViewIds.cameraDeviceNotFoundImg).visibility = View.GONE
                view.findViewById<TextView>(ViewIds.smallCameraImage).visibility = View.GONE
            }
        }

        view.findViewById<Button>(ViewIds.retryButton).setOnClickListener {
            retry()
        }

        view.findViewById<TextView>(ViewIds.cameraFoundCallToAction).setOnClickListener {
            (activity as SetupBaseActivity?)?.openProDealerSetup()
        }

        view.findViewById<TextView>(ViewIds.cameraDeviceNotFoundDetailTv).setOnClickListener {
            // Which dialog variant is shown depends on whether the camera is a Hawkeye.
            val cameraLedDialog = CameraLedInstructionsDialog.newInstance(viewModel.isHawkeyeCamera())
            activity?.supportFragmentManager?.let { cameraLedDialog.show(it, "CameraLedDialog") }
        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Hawkeye cameras pop back to the "setup_wgdo_open_camera" entry; other cameras pop just one
     * entry off the back stack.
     */
    private fun retry() {
        if (viewModel.isHawkeyeCamera()) {
            popFragment("setup_wgdo_open_camera", false)
        } else {
            popBackStack()
        }
    }

    companion object Factory {
        private const val SHOW_CONNECTION_INFO: String = "is_connection_error"

        /**
         * Defaults to not-found mode; CameraConnectingFragment2 passes true after a failed
         * Bluetooth connection.
         */
        fun newInstance(isConnectionError: Boolean = false) : CameraDeviceNotFoundFragment {
            val arguments = Bundle()
            arguments.putBoolean(SHOW_CONNECTION_INFO, isConnectionError)

            val fragment = CameraDeviceNotFoundFragment()
            fragment.arguments = arguments

            return fragment
        }
    }
}
