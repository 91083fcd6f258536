/*
 * Shows a progress screen while the activity-scoped SetupCameraViewModel connects to a camera over
 * Bluetooth, then moves to the next setup screen based on what the view model reports. newInstance
 * puts the MAC address and device id into the arguments, and onCreateView reads them, attaches the
 * observers and starts the connection. While the fragment is resumed, a local broadcast receiver
 * passes Wi-Fi scan results to viewModel.onScanResults. The view model's LiveData events then
 * drive navigation: a network list goes to handleWifiList, a connection updates the titles, a
 * retry shows the device-not-found screen, and no results show the cannot-find-networks screen.
 */
package com.veldetro.myq.features.setup.cameras

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.lifecycle.ViewModelProviders
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.bluetooth.peripherals.model.ScanResults
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.features.setup.SetupBaseFragment
import com.veldetro.myq.features.setup.smartgaragehub.HubCannotFindNetworksFragment
import com.veldetro.network.framework.model.provisioningservice.WiFiScanInfo
import myq.sdk.ApiRegistry
import myq.sdk.common.DoorState
import myq.sdk.internal.api.tracker.other.CameraTracker

class CameraConnectingFragment2 : SetupBaseFragment() {
    /**
     * Taken from baseActivity, so every setup fragment in the same activity shares this instance
     * and its state, such as selectedNetwork and deviceId.
     */
    private lateinit var viewModel: SetupCameraViewModel
    private lateinit var broadcastReceiver: BroadcastReceiver
    private lateinit var loadingTitle: TextView
    /**
     * Set in startConnection; the observers read viewModel.deviceId instead.
     */
    private var deviceId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(baseActivity).get(SetupCameraViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v: View = inflater.inflate(R.layout.setup_connecting_to_ble_tend, container, false)

        setActionBarVisible(true)
        setCustomTitle(getString(R.string.Connecting))

        loadingTitle = v.findViewById(ViewIds.setupProgressText)

        // Both arguments are required; newInstance always sets them, so these throws only happen
        // when the fragment is built some other way.
        val cameraMacAddress = this.arguments?.getString(CAMERA_MAC_ADDRESS)
            ?: throw IllegalArgumentException("Camera MAC address is missing")
        val id = this.arguments?.getString(CAMERA_DEVICE_ID)
            ?: throw IllegalArgumentException("Camera device ID is missing")

        // Observers are attached before the connection starts and are bound to viewLifecycleOwner,
        // so they are removed along with the view.
        observeViewModel()
        startConnection(cameraMacAddress, id)

        return v
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // The receiver is only registered between onResume and onPause, so broadcasts sent while
        // the fragment is paused do not reach it.
        unregisterBleReceiver()
    }

    override fun onResume() {
        super.onResume()
        // Each resume creates and registers a new receiver object, which the next onPause
        // unregisters.
        registerBleReceiver()
    }

    private fun startConnection(macAddress: String, deviceId: String) {
        this.deviceId = deviceId
        // When already connected, the fragment goes straight to the network list, but
        // connectCamera is still called below in both cases.
        if (viewModel.getCameraState(macAddress) == DoorState.BLUETOOTH_CONNECTED) {
            // Already connected over Bluetooth, so go straight to the network list.
            popBackStack()
            changeFragment(CameraNetworkSelectFragment(), "camera_wifi_list")
        }
        viewModel.connectCamera(macAddress, deviceId)
    }

    private fun observeViewModel() {
        // Null list values are ignored; only a non-null list is tracked and handled.
        viewModel.networkListEvent.observe(viewLifecycleOwner, {
            it?.let { wifiList ->
                ApiRegistry.cameraTracker.trackCameraWifiNetworksFound(viewModel.describeCameraType(), viewModel.deviceId)
                handleWifiList(wifiList)
            }
        })

        viewModel.connectedEvent.observe(viewLifecycleOwner, {
            ApiRegistry.cameraTracker.trackCameraBluetoothConnected(
                viewModel.describeCameraType(),
                viewModel.deviceId
            )
            setCustomTitle(getString(R.string.Networks))
            loadingTitle.text = getText(R.string.looking_for_networks)
        })

        // A retry event means the Bluetooth connection failed: the error is reported and tracked,
        // then the back stack is cleared and the not-found screen opens in its connection-error
        // mode.
        viewModel.retryEvent.observe(viewLifecycleOwner, {
            val cameraError = CameraTracker.CameraError.UNABLE_TO_CONNECT_TO_BLE.value
            viewModel.reportError(cameraError)
            ApiRegistry.cameraTracker.trackCameraVideoAccess(
                cameraError,
                viewModel.describeCameraType(),
                viewModel.deviceId
            )
            clearAndChangeFragment(
                CameraDeviceNotFoundFragment.newInstance(true),
                "camera_device_not_found"
            )
        })

        viewModel.noResultsEvent.observe(viewLifecycleOwner, {
            val cameraError = CameraTracker.CameraError.UNABLE_TO_FIND_WIFI.value
            viewModel.reportError(cameraError)
            ApiRegistry.cameraTracker.trackCameraVideoAccess(
                cameraError,
                viewModel.describeCameraType(),
                viewModel.deviceId
            )

            // This screen is popped first, so going back from the missing-network screen does not
            // return to it.
            popBackStack()
            changeFragment(HubCannotFindNetworksFragment(), "setup_missing_wifi_network")
        })
    }

    /**
     * If the scan contains the SSID of the network already chosen in the shared view model, setup
     * goes straight to provisioning with that network, and this screen stays on the stack. For
     * example, selected "Home" and scan [Home, Guest] leads to provisioning. An empty list, no
     * selected network or no SSID match falls through to the network selection screen.
     */
    private fun handleWifiList(wifiList: List<WiFiScanInfo>) {

        val hasNetworks = wifiList.isNotEmpty()

        if (hasNetworks) {
            viewModel.selectedNetwork?.let { selectedNetwork ->
                if (wifiList.any { w -> w.ssid == selectedNetwork.ssid }) {
                    val powerUpFragment : CameraConnectingFragment = CameraConnectingFragment()
                    powerUpFragment.setWifiData(selectedNetwork)

                    changeFragment(powerUpFragment, "setup_provision_device")
                    return
                }
            }
        }

        // A mismatch is only tracked for Hawkeye cameras that have a selected network, and this
        // includes the empty-list case.
        if (viewModel.isHawkeyeCamera()) {
            viewModel.selectedNetwork?.let {
                ApiRegistry.cameraTracker.trackCameraWifiNetworkMismatch(
                    viewModel.describeCameraType(),
                    viewModel.deviceId
                )
            }
        }

        popBackStack()
        changeFragment(CameraNetworkSelectFragment(), "camera_wifi_list")
    }

    private fun registerBleReceiver() {
        //Setup a local broadcast receiver to receive BLE interaction messages.
        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                intent?.let {
                    // Only the Wi-Fi list action is handled; the parcelable extra is passed on
                    // even if it is null.
                    if (it.action.equals("BLE_TEND_CAMERA_WIFI_LIST")) {
                        val scanResults = intent.getParcelableExtra<ScanResults>("BLE_TEND_CAMERA_WIFI_LIST_DATA")
                        viewModel.onScanResults(scanResults)
                    }
                }
            }
        }

        // With no context nothing is registered; unregisterBleReceiver also does nothing when
        // there is no context.
        context?.let {
            val filter = IntentFilter()
            filter.addAction("BLE_TEND_CAMERA_WIFI_LIST")
            LocalBroadcastManager.getInstance(it).registerReceiver(broadcastReceiver, filter)
        }
    }

    private fun unregisterBleReceiver() {
        // Unregister the broadcast receiver
        context?.let {
            LocalBroadcastManager.getInstance(it).unregisterReceiver(broadcastReceiver)
        }
    }

    companion object Factory {
        private const val CAMERA_MAC_ADDRESS: String = "camera_mac_address"
        private const val CAMERA_DEVICE_ID = "camera_device_id"

        /**
         * Builds the fragment with the two required arguments that onCreateView reads.
         */
        fun newInstance(deviceMacAddress: String, deviceId: String) : CameraConnectingFragment2 {
            val args = Bundle()
            args.putString(CAMERA_MAC_ADDRESS, deviceMacAddress)
            args.putString(CAMERA_DEVICE_ID, deviceId)
            val fragment = CameraConnectingFragment2()
            fragment.arguments = args

            return fragment
        }
    }
}
