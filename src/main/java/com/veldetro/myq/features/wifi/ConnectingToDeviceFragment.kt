/*
 * Runs the "connecting to device" setup step: it waits for a device serial, checks it against the
 * expected provisioning type, and then moves the flow on. The serial comes from BLE device info or
 * from an in-app access-point error event. A wrong type is handed to the host's mismatch listener;
 * a match leads either to a preowned check or straight to Wi-Fi network selection. A 60-second
 * timer, the BLE scan-timeout signal and the connect-failed signal all end in
 * handleConnectionFailure, which logs to a tracker chosen by gateway type and then shows a FAQ, a
 * retry dialog or the device-specific setup screen.
 */
package com.veldetro.myq.features.wifi

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.fragment.app.viewModels
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.common.BaseActivity
import com.veldetro.myq.features.setup.DeviceAlreadyAttachedFragment
import com.veldetro.myq.features.setup.SearchingWifiDeviceFragment
import com.veldetro.myq.features.setup.SetupBaseFragment
import com.veldetro.myq.features.setup.SetupDeviceActivity
import com.veldetro.myq.features.setup.SetupDeviceAlreadyAttachedViewModel
import com.veldetro.myq.features.setup.SetupViewModel2
import com.veldetro.myq.features.setup.WhatYouNeedFragment
import com.veldetro.myq.features.setup.cameras.OpenCameraFragment
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.MyQUtils
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.data.model.devices.provisioning.GatewayDeviceType
import myq.sdk.external.api.AnalyticsApi
import myq.sdk.internal.api.tracker.other.CardScanTracker
import myq.sdk.internal.api.tracker.other.HubTracker
import myq.sdk.internal.api.tracker.other.VkpTracker
import myq.sdk.internal.api.tracker.other.WgdoTracker

class ConnectingToDeviceFragment : SetupBaseFragment() {

    /**
     * The host activity implements this, but onAttach only demands it when the activity is a
     * SetupDeviceActivity; otherwise the listener stays null and a mismatch just pops the back
     * stack.
     */
    interface DeviceMismatchListener {
        fun onDeviceMismatch(serial: String?)
    }

    /**
     * Scoped to this fragment; its loading and state streams answer the checkDevice call made in
     * submitNetwork.
     */
    private val viewModel: SetupDeviceAlreadyAttachedViewModel by viewModels()
    /**
     * These three are only assigned in onCreate, so reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var wifiViewModel: WiFiSetupViewModel
    private lateinit var bleSetupViewModel: SetupViewModel2
    private lateinit var currentDeviceType: WiFiSetupViewModel.ScanMode

    /**
     * A null or empty type makes showNextSetupStep fall back to WhatYouNeedFragment, and makes
     * getAnalyticsScreen use the base screen.
     */
    private var deviceType: String? = null
    private var deviceId: String = ""
    /**
     * Despite its name, this holds the serial number last passed to setSelectedNetwork, which
     * showNextSetupStep reports to the tracker.
     */
    private var selectedNetwork: String = ""
    /**
     * Holds the latest preowned result until handleDeviceAttachment clears it, so each result is
     * consumed at most once.
     */
    private var deviceState: SetupDeviceAlreadyAttachedViewModel.DevicePreownedState? = null
    private var hostActivity: BaseActivity? = null
    private var deviceMismatchListener: DeviceMismatchListener? = null

    /**
     * Bound to the main looper, so the timeout runs on the UI thread and can change fragments
     * directly.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val analyticsApi: AnalyticsApi = ApiRegistry.trackerApi

    // Treats the connection as failed when it has not completed in time
    private val timeoutRunnable = Runnable { onTimeout() }

    /**
     * The check is on the attached activity, but the cast is on the context; a failed cast is
     * rethrown with a message that names the context.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (activity is SetupDeviceActivity) {
            try {
                deviceMismatchListener = context as DeviceMismatchListener
            } catch (e: ClassCastException) {
                throw ClassCastException("${context.toString()} must implement DeviceMismatchListener")
            }
        }
    }

    /**
     * hostActivity is set before obtainBLEViewModel so that it receives the same activity; these
     * values are read once and not refreshed later.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hostActivity = baseActivity
        wifiViewModel = SetupDeviceActivity.obtainViewModel(baseActivity)
        bleSetupViewModel = SetupDeviceActivity.obtainBLEViewModel(hostActivity)
        deviceId = wifiViewModel.getHubId()
        deviceType = wifiViewModel.getProvisioningType()
        currentDeviceType = wifiViewModel.getScanMode()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.setup_connecting_to_device, container, false)
        setActionBarVisible(false)

        view.findViewById<ImageButton>(R.id.image_setup_cancel).setOnClickListener {
            hostActivity?.onBackPressed()
        }

        // If BLE device info is already present, the flow jumps ahead at once, yet the observers
        // below are still registered on this view.
        if (bleSetupViewModel.hasDeviceInfo) {
            showNextSetupStep()
        }

        observeViewModels()

        return view
    }

    /**
     * This pairs with onResume: the timer pauses while the fragment is hidden.
     */
    override fun onPause() {
        super.onPause()
        handler.removeCallbacks(timeoutRunnable)
    }

    override fun onResume() {
        super.onResume()
        // Each resume posts a fresh 60000 ms delay, so time spent before a pause does not count;
        // resuming after 50 s gives a new full 60 s.
        handler.postDelayed(timeoutRunnable, 60000)
    }

    private fun getDeviceStateViewModel() = viewModel

    private fun observeViewModels() {
        bleSetupViewModel.deviceInfoReceived.observe(viewLifecycleOwner) {
            bleSetupViewModel.serialNumber?.let { setSelectedNetwork(it) }
        }

        // A true value routes to the camera-opening step first; false goes directly to network
        // selection.
        bleSetupViewModel.hubAboutLoaded.observe(viewLifecycleOwner) { hasCamera ->
            if (hasCamera) {
                changeFragment2(OpenCameraFragment.newInstance(hasCamera), "setup_wgdo_open_camera")
            } else {
                showNextSetupStep()
            }
        }

        bleSetupViewModel.scanTimeoutSignal.observe(viewLifecycleOwner) {
            // A scan timeout only counts as a failure when the expected deviceId was not found
            // among the scanned devices.
            if (bleSetupViewModel.findDevice(deviceId) == null) {
                handleConnectionFailure()
            }
        }

        bleSetupViewModel.connectFailedSignal.observe(viewLifecycleOwner) {
            handleConnectionFailure()
        }

        wifiViewModel.networkAvailableEvent.observe(viewLifecycleOwner) {}

        wifiViewModel.apErrorEvent.observe(viewLifecycleOwner) {
            // In-app AP mode treats the event as a source for the gateway serial; otherwise it is
            // a failure only when hasApError() reports one.
            if (wifiViewModel.isApInApp()) {
                wifiViewModel.getGatewaySerial()?.let { setSelectedNetwork(it) }
            } else if (wifiViewModel.hasApError()) {
                handleConnectionFailure()
            }
        }

        getDeviceStateViewModel().loading.observe(viewLifecycleOwner) { showProgress(it) }

        getDeviceStateViewModel().state.observe(viewLifecycleOwner) { preownedState ->
            deviceState = preownedState
            // Outside BLE setup, the preowned result is not inspected; the fragment instead
            // connects to the network named by deviceId.
            if (bleSetupViewModel.isBleSetupActive) {
                handleDeviceAttachment(preownedState)
            } else {
                wifiViewModel.setHubId(deviceId)
                wifiViewModel.connectToNetwork(deviceId, true)
            }
        }
    }

    /**
     * deviceState is cleared before branching, so a later handleNetworkSelection submits a new
     * check instead of reusing this result.
     */
    private fun handleDeviceAttachment(preownedState: SetupDeviceAlreadyAttachedViewModel.DevicePreownedState) {
        deviceState = null
        if (preownedState.isPreowned) {
            hostActivity?.changeFragment(
                DeviceAlreadyAttachedFragment.create(preownedState.email),
                "device_already_attached"
            )
        } else {
            proceedToWifiSetup()
        }
    }

    private fun proceedToWifiSetup() {
        // connectIfFalconGateway() returning true means it has taken over the flow; only a false
        // result moves on here.
        if (!bleSetupViewModel.connectIfFalconGateway()) {
            showNextSetupStep()
        }
    }

    private fun matchesDeviceType(serial: String?): Boolean {
        val type = MyQUtils.getDeviceType(serial)
        // Since && binds tighter than ||, any one of these lets the serial through: an exact type
        // match, a "hub" serial during "smarthub" setup, the skip-serial-validation feature flag (which
        // accepts any serial), or a Wi-Fi RJO serial during "wifirjo" setup.
        return type == deviceType ||
                type == "hub" && deviceType == "smarthub" ||
                MyQTools.features.isSerialNumberValidationSkipped() ||
                deviceType == "wifirjo" && MyQUtils.isWifiRjoDevice(serial)
    }

    /**
     * Only a Wi-Fi GDO gateway, or a gateway passing isFalconGateway(), that is not yet
     * hub-connected goes through the preowned check; every other case proceeds directly.
     */
    private fun handleNetworkSelection(serial: String?) {
        if (wifiViewModel.hubConnected) {
            proceedToWifiSetup()
        } else if (deviceType == "wifigdogateway" || bleSetupViewModel.isFalconGateway()) {
            // If a preowned result is already stored, it is used; otherwise the serial is
            // submitted and the answer arrives through the state observer.
            deviceState?.let { state ->
                handleDeviceAttachment(state)
            } ?: submitNetwork(serial)
        } else {
            proceedToWifiSetup()
        }
    }

    private fun onTimeout() {
        handler.removeCallbacks(timeoutRunnable)
        handleConnectionFailure()
    }

    /**
     * The timer is cancelled first so that a later timeout cannot report the same failure a second
     * time.
     */
    private fun handleConnectionFailure() {
        handler.removeCallbacks(timeoutRunnable)
        val gatewayType = GatewayDeviceType.fromTypeString(deviceType)
        // Each known gateway type records the error both on the BLE view model and on its own
        // analytics tracker; any other type records nothing.
        val tracker = when (gatewayType) {
            GatewayDeviceType.GATEWAY_SMART_HUB,
            GatewayDeviceType.GATEWAY_HUB,
            GatewayDeviceType.TYPE_C_HUB -> {
                val error = HubTracker.HubError.UNABLE_TO_CONNECT_TO_HUB.value.also {
                    bleSetupViewModel.trackConnectionFailure(deviceType, it)
                }
                analyticsApi.hubSetupTracker.also { it.reportError(error) }
            }
            GatewayDeviceType.GATEWAY_WGDO -> {
                val error = WgdoTracker.WgdoError.UNABLE_TO_CONNECT_TO_WGDO.value.also {
                    bleSetupViewModel.trackConnectionFailure(deviceType, it)
                }
                analyticsApi.wgdoSetupTracker.also { it.reportError(error) }
            }
            GatewayDeviceType.GATEWAY_RJO -> {
                val error = CardScanTracker.CardScanError.UNABLE_TO_CONNECT_TO_WRJO.value.also {
                    bleSetupViewModel.trackConnectionFailure(deviceType, it)
                }
                analyticsApi.wrjoSetupTracker.also { it.reportError(error) }
            }
            GatewayDeviceType.TYPE_VIDEO_KEYPAD -> {
                val error = VkpTracker.VkpError.UNABLE_TO_CONNECT_TO_VKP.value.also {
                    bleSetupViewModel.trackConnectionFailure(deviceType, it)
                }
                analyticsApi.videoKeypadSetupTracker.also { it.reportError(error) }
            }
            else -> null
        }

        // Only BLE setup without a connected hub stops here, with either the FAQ or the retry
        // dialog; every other case replaces this step with the device's setup fragment.
        if (bleSetupViewModel.isBleSetupActive) {
            if (!wifiViewModel.hubConnected) {
                if (wifiViewModel.hasRetries()) {
                    setupActivity?.showDeviceFaqForDevice(bleSetupViewModel.currentDeviceType)
                    return
                } else {
                    wifiViewModel.incrementRetryCount()
                    showConnectError()
                    return
                }
            }
        }

        setupActivity?.replaceSetupFragmentForDevice(deviceType, true)
    }

    /**
     * The analytics action is picked from deviceType, with every type other than "chub" and
     * "vkpgateway" logged as the WGDO message.
     */
    private fun showConnectError() {
        val authError = when {
            deviceType == "chub" -> AnalyticsEvents.AnalyticsAction.CHUB_CONNECT_ERROR_MESSAGE
            deviceType == "vkpgateway" -> AnalyticsEvents.AnalyticsAction.VKP_CONNECT_ERROR_POPUP
            else -> AnalyticsEvents.AnalyticsAction.BT_WGDO_CONNECT_ERROR_MESSAGE
        }

        analyticsApi.logStartEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP, authError)
        baseActivity?.messageHelper?.apply {
            // The dialog cannot be dismissed; Try Again pops back through
            // "setup_device_discovered" inclusive and restarts the device search for the current
            // provisioning type.
            showPositiveDialogNotCancelable(R.string.error, R.string.unable_to_connect, R.string.TryAgain, { _, _ ->
                popFragment2("setup_device_discovered", true)
                changeFragment2(SearchingWifiDeviceFragment.createWithScanType(wifiViewModel.getProvisioningType()), "setup_searching_devices")
            })
        }
    }

    /**
     * Finishes discovery on the type's tracker, clears dialogs, pops this fragment and resets the
     * retry count before it opens the next screen.
     */
    private fun showNextSetupStep() {
        val gatewayType = GatewayDeviceType.fromTypeString(deviceType)
        val tracker = when (gatewayType) {
            GatewayDeviceType.GATEWAY_SMART_HUB,
            GatewayDeviceType.GATEWAY_HUB,
            GatewayDeviceType.TYPE_C_HUB -> analyticsApi.hubSetupTracker
            GatewayDeviceType.GATEWAY_WGDO -> analyticsApi.wgdoSetupTracker
            GatewayDeviceType.GATEWAY_RJO -> analyticsApi.wrjoSetupTracker
            GatewayDeviceType.TYPE_VIDEO_KEYPAD -> analyticsApi.videoKeypadSetupTracker
            else -> null
        }

        // Only this exact currentDeviceType string overrides the tracker's device type to the
        // value from FALCON_GDO_TYPE.
        if (bleSetupViewModel.currentDeviceType == "falcon wgdo") {
            tracker?.setDeviceType2(WgdoTracker.WgdoType.FALCON_GDO_TYPE.value)
        }

        tracker?.setSerialNumber2(selectedNetwork)
        tracker?.finishDiscovery()

        baseActivity?.messageHelper?.dismissAllDialogs()
        popBackStack()
        wifiViewModel.resetRetryCount()

        // Camera scan mode takes priority over deviceType; for example, TEND_CAMERAS opens the
        // chooser by scan mode even when deviceType is set.
        val fragment = if (currentDeviceType == WiFiSetupViewModel.ScanMode.TEND_CAMERAS) {
            WifiChooseNetworkFragment.newInstance(currentDeviceType)
        } else if (!deviceType.isNullOrEmpty()) {
            WifiChooseNetworkFragment.newInstanceForGroup(deviceType!!)
        } else {
            changeFragment2(WhatYouNeedFragment(), "setup_get_started")
            return
        }

        changeFragment2(fragment, "wifi_select_network")
    }

    private fun submitNetwork(serialNumber: String?) {
        if (!bleSetupViewModel.isBleSetupActive) {
            wifiViewModel.captureBssid()
            wifiViewModel.resetSetup()
        }
        // A null serial is sent as an empty string, and outside BLE setup the BSSID is captured
        // and setup reset before the check.
        getDeviceStateViewModel().checkDevice(serialNumber.orEmpty())
    }

    private fun showProgress(show: Boolean) {
        if (show) {
            hostActivity?.messageHelper?.showLoading()
        } else {
            // Hiding progress dismisses every dialog that messageHelper shows, not only the
            // loading indicator.
            hostActivity?.messageHelper?.dismissAllDialogs()
        }
    }

    private fun setSelectedNetwork(serialNumber: String) {
        selectedNetwork = serialNumber

        // A mismatch pops this step and notifies the listener with the rejected serial; a match
        // continues through handleNetworkSelection.
        if (!matchesDeviceType(selectedNetwork)) {
            popBackStack()
            deviceMismatchListener?.onDeviceMismatch(selectedNetwork)
        } else {
            handleNetworkSelection(selectedNetwork)
        }
    }

    override fun getAnalyticsScreen(): AnalyticsEvents.AnalyticsScreen {
        // "hub" and "chub" share the smarthub screen, so all three hub types are reported as a
        // single screen.
        return when (deviceType) {
            "smarthub" -> AnalyticsEvents.AnalyticsScreen.SMARTHUB_SETUP_CONNECTING_TO_DEVICE
            "vkpgateway" -> AnalyticsEvents.AnalyticsScreen.VKP_SETUP_CONNECTING_TO_DEVICE
            "hub" -> AnalyticsEvents.AnalyticsScreen.SMARTHUB_SETUP_CONNECTING_TO_DEVICE
            "chub" -> AnalyticsEvents.AnalyticsScreen.SMARTHUB_SETUP_CONNECTING_TO_DEVICE
            "wifigdogateway" -> AnalyticsEvents.AnalyticsScreen.WGDO_SETUP_CONNECTING_TO_DEVICE
            "wifirjo" -> AnalyticsEvents.AnalyticsScreen.WRJO_SETUP_CONNECTING_TO_DEVICE
            else -> super.getAnalyticsScreen()
        }
    }
}
