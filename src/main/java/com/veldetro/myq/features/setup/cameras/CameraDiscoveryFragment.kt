/*
 * Runs a Bluetooth camera scan through an activity-scoped SetupCameraViewModel, lists the cameras
 * it finds, and moves on either to a connecting screen or to a not-found screen. onCreate gets the
 * view model and disconnects the camera, and onCreateView builds the list over the shared devices
 * list and subscribes to view model events. onResume shows the discovering state and starts a scan
 * once Bluetooth access is granted, and onPause stops the scan. Found-device events append new
 * rows, the timeout event settles success or failure, and tapping a row stops any running scan and
 * opens the connecting fragment.
 */
package com.veldetro.myq.features.setup.cameras

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.features.setup.SetupBaseFragment
import com.veldetro.myq.model.CameraDevice
import myq.sdk.ApiRegistry
import myq.sdk.internal.api.tracker.other.CameraTracker

class CameraDiscoveryFragment : SetupBaseFragment() {

    /**
     * Backing list handed to the adapter; it is changed in place and followed by
     * notifyDataSetChanged, so replacing the list object would leave the adapter showing the old
     * one.
     */
    private var devices: MutableList<CameraDevice> = mutableListOf()
    private var deviceAdapter: ArrayAdapter<CameraDevice>? = null
    private lateinit var viewModel: SetupCameraViewModel
    private var setupActivity: SetupCameraActivity? = null
    private lateinit var rootView: View
    /**
     * Set only when the "camera_type" argument exists, and onResume reads it, so the fragment must
     * be built with newInstance or the lateinit access throws.
     */
    private lateinit var cameraTypeToDisplay: String
    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    companion object Factory {
        fun newInstance(cameraType: String): CameraDiscoveryFragment {
            val bundle = Bundle();
            bundle.putString("camera_type", cameraType);
            val fragment = CameraDiscoveryFragment();
            fragment.arguments = bundle;
            return fragment
        }
    }

    private fun observeViewModel() {
        // Observers are tied to viewLifecycleOwner, so they are dropped when the view is destroyed
        // and attached again on each onCreateView.
        viewModel.foundDeviceEvent.observe(viewLifecycleOwner, Observer {
            it?.let {
                addDevice(it)
            }
        })

        viewModel.scanTimeoutEvent.observe(viewLifecycleOwner, Observer { onDiscoveryFinished(it) })
        viewModel.retryDiscoverEvent.observe(viewLifecycleOwner, Observer { onDeviceNotFoundEvent(it) })
    }

    private fun addDevice(device: CameraDevice?) {
        device?.let {
            // Duplicates are judged by CameraDevice equality, so repeated reports of the same
            // camera add no second row.
            if (!devices.contains(it)) {
                devices.add(it)
                deviceAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Handles the scan timeout: an empty list reports UNABLE_TO_DISCOVER_CAMERA and hands off to
     * onDiscoverFailure. Otherwise the message and tracking follow isHawkeyeCamera, which gives
     * "gdo_camera" with deviceId or "sgc_camera" with a null id.
     */
    private fun onDiscoveryFinished(event: Void?) {
        rootView.findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE

        if (devices.isEmpty()) {
            // Tracking an error
            val error = CameraTracker.CameraError.UNABLE_TO_DISCOVER_CAMERA
            viewModel.reportError(error.value)
            ApiRegistry.cameraTracker()
                .trackCameraVideoAccess(error.value, viewModel.describeCameraType(), viewModel.deviceId)

            viewModel.onDiscoverFailure()
        } else {
            if (viewModel.isHawkeyeCamera()) {
                ApiRegistry.cameraTracker()
                    .trackCameraDiscovered("gdo_camera", viewModel.deviceId)
                rootView.findViewById<TextView>(ViewIds.textDiscoveryMessage).text = getString(R.string.discovered_camera)
            } else {
                ApiRegistry.cameraTracker()
                    .trackCameraDiscovered("sgc_camera", null)
                rootView.findViewById<TextView>(ViewIds.textDiscoveryMessage).text = getString(R.string.we_discovered_camera)
            }

            rootView.findViewById<TextView>(ViewIds.text_add_other_device)?.visibility = View.VISIBLE

            rootView.findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
            setCustomTitle(getString(R.string.Discovered))
            setHomeUpButtonVisible(true)
        }
    }

    private fun onDeviceNotFoundEvent(event: Void?) {
        navigateToDeviceNotFound()
    }

    private fun showDiscovering() {
        setCustomTitle(getString(R.string.Discovering))
        rootView.findViewById<TextView>(ViewIds.textDiscoveryMessage)
        .text = getString(R.string.looking_for_devices_camera_discovery_message)
        rootView.findViewById<TextView>(ViewIds.text_add_other_device)?.visibility = View.GONE
    }

    private fun onDeviceSelected(position: Int) {
        // A visible progress bar is taken to mean the scan is still running, so it is tracked and
        // stopped before leaving. For example, a type of "GDO" tracks "gdo_camera", and any other
        // type tracks "sgc_camera".
        if (rootView.findViewById<ProgressBar>(ViewIds.progressBar).visibility == View.VISIBLE) {
            val towards = if (cameraTypeToDisplay == "GDO") "gdo_camera"
            else "sgc_camera"
            ApiRegistry.cameraTracker().trackCameraDiscovered(towards, viewModel.deviceId)
            viewModel.stopScan()
        }

        val device = devices[position]
        // A null address or type is passed on as an empty string.
        changeFragment2(CameraConnectingFragment2.newInstance(device.address ?: "", device.type ?: ""), "camera_connection")
    }

    private fun startDiscovery(cameraType: String) {
        // The scan begins only inside the permission callback, so nothing is scanned until
        // Bluetooth access is granted.
        getBaseActivity().ensureBluetoothFullGranted {
            onScanAccepted(cameraType, it)
        }
    }

    private fun onScanAccepted(cameraType: String, it: Int) {
        // Clears rows left from an earlier run and shows the progress bar, which onDeviceSelected
        // later reads as the scanning flag.
        rootView.findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.VISIBLE
        devices.clear()
        deviceAdapter?.notifyDataSetChanged()
        // When startScan returns false, the error is reported and the not-found screen opens at
        // once, without waiting for a timeout.
        if (!viewModel.startScan(cameraType)) {
            // Tracking an error
            val error = CameraTracker.CameraError.UNABLE_TO_DISCOVER_CAMERA
            ApiRegistry.cameraTracker()
                .trackCameraVideoAccess(error.value, viewModel.describeCameraType(), viewModel.deviceId)
            viewModel.reportError(error.value)
            navigateToDeviceNotFound()
        }
    }

    private fun navigateToDeviceNotFound() {
        // Navigates only when onCreate obtained a SetupCameraActivity.
        if (setupActivity != null) {
            clearAndChangeFragment(CameraDeviceNotFoundFragment.newInstance(), "camera_device_not_found")
        }
    }

    /**
     * Clears the cache for Views
     */
    fun clearViewCache() {
        viewCache.clear()
    }

    override fun onClick(v: View) {
        if (v.id == R.id.text_add_other_device) {
            viewModel.addOtherDevice()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null activity gives null here, and an activity of another type throws
        // ClassCastException.
        setupActivity = activity as SetupCameraActivity?
        viewModel = ViewModelProviders.of(getBaseActivity()).get(SetupCameraViewModel::class.java)
        viewModel.disconnectCamera()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.setup_select_from_device_list_ble_camera, container, false)
        setActionBarVisible(true)
        setHomeUpButtonVisible(true)

        // The adapter is null when setupActivity is null. The row layout depends on the camera
        // kind, and each row shows the device's toString in text_device_label.
        deviceAdapter = if (viewModel.isHawkeyeCamera()) {
            setupActivity?.let {
                ArrayAdapter(
                    getBaseActivity(),
                    R.layout.hawkeye_camera_list_item,
                    R.id.text_device_label,
                    devices
                )
            }
        } else {
            setupActivity?.let {
                ArrayAdapter(
                    getBaseActivity(),
                    R.layout.ble_camera_list_item,
                    R.id.text_device_label,
                    devices
                )
            }
        }

        rootView.findViewById<ListView>(ViewIds.listDevices).adapter = deviceAdapter

        rootView.findViewById<ListView>(ViewIds.listDevices).onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id -> onDeviceSelected(position) }

        arguments?.getString("camera_type")?.let {
            cameraTypeToDisplay = it
        }

        observeViewModel()
        rootView.findViewById<TextView>(ViewIds.text_add_other_device).setOnClickListener(this)

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onPause() {
        super.onPause()
        // The scan is stopped on pause; the next onResume clears the list and scans again.
        viewModel.stopScan()
    }

    override fun onResume() {
        super.onResume()
        // Every resume resets the title and message and starts a fresh discovery.
        showDiscovering()
        startDiscovery(cameraTypeToDisplay)
    }
}
