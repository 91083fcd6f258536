/*
 * Runs the device search step of setup: it scans for the chosen device type over Bluetooth or
 * Wi-Fi, then moves to a discovered-device or not-found screen. onCreate reads the device type and
 * scan type from arguments and stores the type in the Wi-Fi view model. It also tells the BLE view
 * model to listen only for gateway types. onStart checks location services, and once they are
 * granted startScan begins a BLE connect for gateway types with BT scan type. Otherwise it starts
 * a Wi-Fi scan guarded by a 10-second timeout on the handler. Observers on the three view models
 * route results, timeouts and Bluetooth or location prompts to onDeviceDiscovered or
 * onDiscoveryFailed, and both of these cancel the pending timeout.
 */
package com.veldetro.myq.features.setup

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.bluetooth.utils.BluetoothUtils
import com.veldetro.myq.features.places.DeviceTypes
import com.veldetro.myq.features.setup.cameras.CameraDeviceNotFoundFragment
import com.veldetro.myq.features.setup.cameras.SetupCameraViewModel
import com.veldetro.myq.features.setup.smartgaragehub.DeviceNotFoundFragment
import com.veldetro.myq.features.setup.motorpairing.VkpDeviceNotDiscoveredFragment
import com.veldetro.myq.features.wifi.WiFiSetupViewModel
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.data.model.devices.provisioning.GatewayDeviceType

class SearchingWifiDeviceFragment : SetupBaseFragment() {

    companion object Factory {

        private const val ARG_DEVICE_TYPE = "device_type"
        private const val ARG_SCAN_TYPE = "scan_type"

        @JvmStatic
        fun create(deviceType: String): Fragment {
            // Always uses the BT scan type.
            return createWithScanType(deviceType)
        }

        fun createWithScanType(deviceType: String, scanType: ScanType = ScanType.BT): Fragment {
            return SearchingWifiDeviceFragment().also {
                it.arguments = Bundle().apply {
                    putString(ARG_DEVICE_TYPE, deviceType)
                    // Stored as Serializable, and onCreate falls back to BT when the value is
                    // absent.
                    putSerializable(ARG_SCAN_TYPE, scanType)
                }
            }
        }
    }

    enum class ScanType {
        BT, WIFI
    }

    private lateinit var wifiViewModel: WiFiSetupViewModel
    private lateinit var cameraViewModel: SetupCameraViewModel
    private lateinit var bleViewModel: SetupViewModel2
    private var deviceType: String? = null
    private var host: SetupBaseActivity? = null

    private var scanType: ScanType = ScanType.BT // Default to BT and pray.
    private val handler = Handler() //main thread handler
    /**
     * Kept as a single Runnable instance so that every removeCallbacks call cancels exactly what
     * startWifiScan posted.
     */
    private val discoveryTimeout = Runnable { onDiscoveryFailed() }
    /**
     * Becomes TEND_CAMERAS only when the arguments carry "is_tend_camera" as true. It selects the
     * Wi-Fi scan mode, the category of the discovered-device list and the camera failure path.
     */
    private var deviceCategory = WiFiSetupViewModel.ScanMode.MYQ_HUBS

    /**
     * "smarthub" and "chub" report the same screen. deviceType is only filled in onCreate, so
     * before that this falls through to the base screen.
     */
    override fun getAnalyticsScreen(): AnalyticsEvents.AnalyticsScreen {
        return when (deviceType) {
            "smarthub" -> {
                AnalyticsEvents.AnalyticsScreen.SMARTHUB_SETUP_LOOKING_FOR_HUB
            }
            "vkpgateway" -> {
                AnalyticsEvents.AnalyticsScreen.VKP_SETUP_LOOKING_FOR_VKP
            }
            "chub" -> {
                AnalyticsEvents.AnalyticsScreen.SMARTHUB_SETUP_LOOKING_FOR_HUB
            }
            "wifigdogateway" -> {
                AnalyticsEvents.AnalyticsScreen.WGDO_SETUP_LOOKING_FOR_WGDO
            }
            "wifirjo" -> {
                AnalyticsEvents.AnalyticsScreen.WRJO_SETUP_LOOKING_FOR_WRJO
            }
            else -> super.getAnalyticsScreen()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        host = activity as SetupBaseActivity?

        scanType = arguments?.getSerializable(ARG_SCAN_TYPE) as ScanType? ?: ScanType.BT
        host?.let {
            wifiViewModel = SetupDeviceActivity.obtainViewModel(it)
            // The argument is written into the view model first. deviceType is then read back from
            // provisioningType, so a missing argument keeps whatever type the view model already
            // held.
            arguments?.getString(ARG_DEVICE_TYPE)?.let { type ->
                wifiViewModel.setProvisioningType(type)
            }
            cameraViewModel = ViewModelProviders.of(it).get(SetupCameraViewModel::class.java)
            bleViewModel = SetupDeviceActivity.obtainBLEViewModel(it).also { setupVM ->
                deviceType = wifiViewModel.provisioningType.also {
                    // Gateway types start BLE listening, and every other type stops it.
                    if (DeviceTypes.isGatewayType(it)) {
                        setupVM.startListening()
                    } else {
                        setupVM.stopListening()
                    }
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.setup_searching_wifi_device, container, false)
        setActionBarVisible(true)
        setHomeUpButtonVisible(false)
        setTitleResource(R.string.searching)

        arguments?.let {
            // Set in onCreateView, before onStart triggers the first scan, so that startWifiScan
            // and onDeviceDiscovered already see the right category.
            if (it.getBoolean("is_tend_camera")) {
                deviceCategory = WiFiSetupViewModel.ScanMode.TEND_CAMERAS
            }
        }
        observeViewModels()

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Each time the screen starts, location is checked again and, on success, a fresh scan
        // begins, so returning to this screen restarts the search.
        ensureLocationEnabled()
    }

    override fun onStop() {
        super.onStop()
        // Stops a pending Wi-Fi timeout from firing while the fragment is stopped.
        handler.removeCallbacks(discoveryTimeout)
    }

    private fun ensureLocationEnabled() {
        host?.run {
            isLocationServiceEnabled(
                true,
                true,
                R.string.turn_on_location,
                R.string.location_for_add_device_message,
                R.string.Turn_On
            ) {
                // Only a result of 0 is treated as success. Any other value finishes the host
                // activity.
                if (it == 0) {
                    startScan()
                } else {
                    // If the request fails, there's no way we can help. Cancel this setup.
                    finish()
                }
            }
        }
    }

    private fun observeViewModels() {

        wifiViewModel.scanDoneEvent.observe(viewLifecycleOwner) {
            // A finished scan with no results does nothing here, and the posted timeout then leads
            // to onDiscoveryFailed.
            if (wifiViewModel.scanResultItems.isNotEmpty()) {
                onDeviceDiscovered()
            }
        }

        bleViewModel.run {

            bluetoothNotSupportedSignal.observe(viewLifecycleOwner) {
                ensureLocationEnabled()
            }

            locationNotEnabledSignal.observe(viewLifecycleOwner) {
                ensureLocationEnabled()
            }

            // If a dialog is already showing, this prompt is skipped. The positive action does
            // nothing when the fragment is no longer visible. Otherwise it requests Bluetooth and,
            // whatever the result, dismisses the dialogs and rechecks location, which restarts the
            // scan.
            bluetoothOffSignal.observe(viewLifecycleOwner) {
                // only show if no other dialog is show
                if (!baseActivity.messageHelper.isDialogShowing()) {
                    baseActivity.messageHelper
                        .showPositiveDialogWithFormat(
                            R.string.enable_bluetooth,
                            R.string.ble_must_be_turned_on,
                            R.string.Turn_On,
                        { _, _ ->
                            if (!isVisible) {
                                return@showPositiveDialogWithFormat
                            }
                            baseActivity.requestBluetoothService { result ->
                                baseActivity.messageHelper.dismissAllDialogs()
                                ensureLocationEnabled()
                            }
                        })
                }
            }

            // On a BLE scan timeout, any devices already found go to the discovered list. With
            // none found, the code tries the fallback chosen by device type.
            scanTimeoutSignal.observe(viewLifecycleOwner) {
                when {
                    devices.isNotEmpty() -> onDeviceDiscovered()
                    else -> chooseDiscoveryMethod()
                }
            }
        }

        cameraViewModel.run {
            // Whenever discoverRetryEvent emits, the screen is replaced with the camera not-found
            // screen.
            discoverRetryEvent.observe(viewLifecycleOwner) {
                clearAndChangeFragment(
                    CameraDeviceNotFoundFragment.newInstance(false),
                    "camera_device_not_found"
                )
            }
        }
    }

    private fun chooseDiscoveryMethod() {
        // The video keypad has no Wi-Fi fallback, so it fails at once, while other types retry the
        // search over Wi-Fi.
        if (deviceType == GatewayDeviceType.TYPE_VIDEO_KEYPAD.typeString) {
            onDiscoveryFailed()
        } else {
            startWifiScan()
        }
    }

    private fun startScan() {
        // Each scan resets BLE setup state and copies this screen's device type into the BLE view
        // model, which DeviceAlreadyAttachedFragment later reads to choose a tracker and the next
        // screen.
        bleViewModel.resetSetupState()
        bleViewModel.deviceType = deviceType

        // If we SHOULD be using ble AND we're using ble
        if (DeviceTypes.isGatewayType(deviceType) && scanType == ScanType.BT) {
            baseActivity.ensureBluetoothFullGranted { result ->
                if (result == 0) {
                    bleViewModel.restartConnect()
                }
            }
        } else {
            // if we're doing a scan based on wifi, but don't have permission, we don't continue
            if (BluetoothUtils.hasCoarseLocationPermission(host)) {
                startWifiScan()
            } else {
                ensureLocationEnabled()
            }
        }
    }

    private fun startWifiScan() {
        wifiViewModel.setScanModeAndScan(deviceCategory)
        // Waits 10000 ms before onDiscoveryFailed runs, unless onDeviceDiscovered,
        // onDiscoveryFailed or onStop removes it first.
        handler.postDelayed(discoveryTimeout, 10000) // Make sure not to use a lambda or it's never going away.
    }

    private fun onDeviceDiscovered() {
        baseActivity.messageHelper.dismissAllDialogs()
        handler.removeCallbacks(discoveryTimeout)
        @StringRes
        val title = if (deviceType == "vkpgateway")
            // The "vkpgateway" type gets its own discovered title, and every other type shares the
            // generic one.
            R.string.we_discovered_vkp_device
        else
            R.string.we_discovered_device

        clearAndChangeFragment(
            SelectDiscoveredDeviceFragment.newInstance(
                deviceCategory,
                title
            ),
            "setup_device_discovered"
        )
    }

    private fun onDiscoveryFailed() {
        handler.removeCallbacks(discoveryTimeout)
        // Tend cameras always take the camera failure path, whatever deviceType is. Otherwise
        // "chub" and "vkpgateway" get their own not-found screens, and any other type is handed to
        // the host activity with true.
        if (deviceCategory == WiFiSetupViewModel.ScanMode.TEND_CAMERAS) {
            cameraViewModel.onDiscoverFailure()
        } else {
            when (deviceType) {
                "chub" -> {
                    changeFragment2(
                        DeviceNotFoundFragment(),
                        "device_not_found"
                    )
                }
                "vkpgateway" -> {
                    clearAndChangeFragment(
                        VkpDeviceNotDiscoveredFragment(),
                        "vkp_device_not_found"
                    )
                }
                else -> {
                    host?.replaceSetupFragmentForDevice(deviceType, true)
                }
            }
        }
    }
}
