/*
 * Final camera setup screen. It shows a success message, chosen by whether the shared
 * SetupCameraViewModel reports a Hawkeye camera, with part of it highlighted, plus a finish
 * button. Finishing starts provisioning, which asks the activity-scoped
 * CameraSubscriptionViewModel to fetch the subscription for this device. When the setup view model
 * is ready, a safety alert is shown first and provisioning waits until it is dismissed.
 */
package com.veldetro.myq.features.setup.cameras

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.features.places.DeviceTypes
import com.veldetro.myq.features.subscription.CameraSubscriptionViewModel
import com.veldetro.myq.features.subscription.CameraSubscriptionViewModelFactory
import com.veldetro.myq.view.ViewUtils
import myq.sdk.ApiRegistry
import myq.sdk.internal.api.tracker.other.CameraTracker

class CameraSuccessFragment : BaseFragment() {

    companion object Factory {
        fun newInstance(deviceId: String?): CameraSuccessFragment {
            val fragment = CameraSuccessFragment()
            fragment.arguments = Bundle().apply {
                // Stored under "deviceSerial". A null id is accepted here and is read back as ""
                // in onCreateView.
                putString("deviceSerial", deviceId)
            }
            return fragment
        }
    }

    private lateinit var deviceId: String
    private lateinit var setupCameraViewModel: SetupCameraViewModel
    private val apiClient = ApiRegistry.trackerApi

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupCameraViewModel = ViewModelProviders.of(baseActivity).get(SetupCameraViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.setup_camera_success_fragment, container, false)
        setActionBarVisible(true)
        setHomeUpButtonVisible(false)
        setCustomTitle(getString(R.string.Success))

        arguments?.run {
            // Bundle.getString with a default returns "" both when the key is missing and when it
            // holds null.
            deviceId = getString("deviceSerial", "")
        }

        val message = if (setupCameraViewModel.isHawkeyeCamera()) {
            getString(R.string.hawkeye_camera_success_text)
        } else {
            getString(R.string.camera_setup_success_text)
        }

        view.findViewById<TextView>(ViewIds.success_message).text =
            ViewUtils.highlightMatch(
                baseActivity,
                message,
                getString(R.string.camera_setup_success_bold),
                1
            )

        view.findViewById<Button>(R.id.button_finish)?.setOnClickListener {
            // Provisioning runs from the alert's dismiss callback, so it starts only after the
            // user closes the safety alert.
            if (setupCameraViewModel.isReady) {
                DeviceTypes.showSafetyAlert(
                    baseActivity,
                    true,
                    apiClient,
                    object : DeviceTypes.DismissCallback {
                        override fun onDismiss() {
                            startProvisioning()
                        }
                    })
            } else {
                startProvisioning()
            }
        }

        return view
    }

    fun startProvisioning() {
        // The factory builds the view model with the application. Because it is scoped to the
        // activity, it is shared with other fragments there and outlives this fragment. The
        // PROVISIONING event value is passed as the source.
        ViewModelProviders.of(baseActivity, CameraSubscriptionViewModelFactory(baseActivity.application))
            .get(CameraSubscriptionViewModel::class.java)
            .fetchSubscriptionForSource(deviceId, CameraTracker.CameraEvent.PROVISIONING.value)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
