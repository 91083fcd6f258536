/*
 * Shows the "connecting" screen while a device registers after Wi-Fi provisioning, and chooses the
 * next setup screen from the outcome. onCreate takes three view models from the host activity, so
 * they are shared with the other setup fragments. onCreateView reads one of them, attaches
 * observers tied to the view lifecycle, and then asks for registration. A successful result leads
 * to a screen chosen by gateway type. A failure reports an analytics error, then shows a recovery
 * screen chosen from the error flags, the retry state and the device type.
 */
package com.veldetro.myq.features.wifi

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.features.places.AddDeviceActivity
import com.veldetro.myq.features.places.WifiResetTroubleFragment
import com.veldetro.myq.features.setup.SetupBaseActivity
import com.veldetro.myq.features.setup.SetupDeviceActivity
import com.veldetro.myq.features.setup.SetupViewModel2
import com.veldetro.myq.features.setup.WifiConnectedFragment
import com.veldetro.myq.features.setup.cameras.SetupCameraViewModel
import com.veldetro.myq.features.setup.smartgaragehub.LedColorStatusFragment
import com.veldetro.myq.features.setup.smartgaragehub.SmartHubConnectedFragment
import com.veldetro.myq.features.setup.motorpairing.VkpNetworkErrorFragment
import com.veldetro.myq.features.setup.wifigdo.NameDeviceFragment
import com.veldetro.myq.features.setup.wifirjo.RjoSetupFragment
import com.veldetro.utility.helpers.Logger
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen
import myq.sdk.data.model.devices.provisioning.GatewayDeviceType
import myq.sdk.internal.api.tracker.analytics.toDeviceDto
import myq.sdk.internal.api.tracker.other.HubTracker.HubError
import myq.sdk.internal.api.tracker.other.CardScanTracker.CardScanError
import myq.sdk.internal.api.tracker.other.VkpTracker.VkpError
import myq.sdk.internal.api.tracker.other.WgdoTracker.WgdoError

/**
 * Hosts the device-registration step of setup and holds no provisioning state of its own; all of
 * that state lives in the activity-scoped view models.
 */
class WifiProvisionDeviceFragment : BaseFragment() {
    private lateinit var setupViewModel: WiFiSetupViewModel
    private lateinit var bleSetupViewModel: SetupViewModel2
    private lateinit var setupSharedViewModel: SetupCameraViewModel
    /**
     * Keyed by Int and kept in insertion order by LinkedHashMap; clearViewCache empties it
     * whenever the view is destroyed.
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Initialize ViewModels once
        setupViewModel = SetupDeviceActivity.obtainViewModel(baseActivity)
        bleSetupViewModel = SetupDeviceActivity.obtainBLEViewModel(baseActivity)
        setupSharedViewModel = ViewModelProviders.of(baseActivity).get(SetupCameraViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.setup_wifi_provision_device, container, false)

        setTitleResource(R.string.Connecting)

        // Set proper text based on device type
        if (setupViewModel.provisioningType == "wifigdogateway") {
            // "wifigdogateway" and "wifirjo" get the same beeps message; every other type keeps
            // the text set in the layout.
            val connectingText = view.findViewById<TextView>(R.id.text_device_connecting)
            connectingText.setText(R.string.device_connecting_to_network_beeps)
        } else if (setupViewModel.provisioningType == "wifirjo") {
            view.findViewById<TextView>(R.id.text_device_connecting).setText(R.string.device_connecting_to_network_beeps)
        }

        // Kept hidden while registration runs; handleProvisionFailure shows it again.
        setHomeUpButtonVisible(false)

        // Observe ViewModels
        observeViewModels()

        // Start provisioning process
        startProvisioning()

        return view
    }


    /**
     * Runs only for results whose isSuccess is true. A connected hub returns before any analytics
     * call, so no device-added event is sent on that path.
     */
    private fun onProvisionStateChanged(response: WiFiSetupViewModel.SetupResponse) {
        // Handle hub connection
        if (setupViewModel.hubConnected) {
            changeFragment2(ProvisionSuccessFragment(), "device_provision_success")
            return
        }

        // Track device addition
        ApiRegistry.trackerApi.kochavaTracker.setDeviceProfile(response.gateway)
        if (response.gateway != null)
            ApiRegistry.trackerApi.deviceAnalyticsTracker.trackDeviceAdded(response.gateway!!.toDeviceDto())
        Logger.infoMessage("Kochova: deviceadd")

        // Determine the appropriate next fragment based on device type
        val gatewayType = GatewayDeviceType.fromTypeString(setupViewModel.provisioningType)
        val nextFragment: Fragment = when (gatewayType) {
            GatewayDeviceType.GATEWAY_SMART_HUB, GatewayDeviceType.GATEWAY_HUB, GatewayDeviceType.TYPE_C_HUB -> {
                // Handle Smart Hub setup
                val hasBootLoader = response.gateway != null && response.gateway!!.hasBootloader()
                val mandatoryUpdate = response.gateway != null && response.gateway!!.isMandatoryUpdateRequired == true

                // If hub is reachable or setup is pending, navigate to add device
                if (setupViewModel.hubReachable || setupViewModel.hubSetupPending) {
                    // navigateToAddDevice finishes the activity, so the return skips the fragment
                    // change at the bottom.
                    navigateToAddDevice()
                    return
                } else {
                    SmartHubConnectedFragment.newInstance(setupViewModel.gatewaySerial, hasBootLoader, mandatoryUpdate)
                }
            }

            // The WGDO and RJO branches differ only in which tracker they start and which
            // analytics screen they pass; both push the naming screen under the tag
            // "setup_name_device".
            GatewayDeviceType.GATEWAY_WGDO -> {
                // Handle Wi-Fi GDO
                ApiRegistry.trackerApi.wgdoSetupTracker.start()
                changeFragment2(
                    NameDeviceFragment.newInstance(
                        AnalyticsScreen.WGDO_SETUP_NAME_DEVICE,
                        false,
                        getString(R.string.Lets_name_gdo),
                        getString(R.string.Garage_Door_Label),
                        getString(R.string.Garage_Door_Label), true),
                    "setup_name_device"
                )
                return
            }

            GatewayDeviceType.GATEWAY_RJO -> {
                // Handle Wi-Fi RJO
                ApiRegistry.trackerApi.wrjoSetupTracker.start()
                changeFragment2(
                    NameDeviceFragment.newInstance(
                        AnalyticsScreen.WRJO_SETUP_NAME_DEVICE,
                        false,
                        getString(R.string.Lets_name_gdo),
                        getString(R.string.Garage_Door_Label),
                        getString(R.string.Garage_Door_Label), true),
                    "setup_name_device"
                )
                return
            }

            GatewayDeviceType.TYPE_VIDEO_KEYPAD -> {
                // Handle Video Keypad
                ApiRegistry.trackerApi.videoKeypadSetupTracker.start()
                WifiConnectedFragment.newInstance(AnalyticsScreen.VKP_SETUP_VKP_CONNECTED)
            }
            else -> return
        }

        changeFragment2(nextFragment, "setup_added_to_wifi")
    }

    /**
     * Every observer is bound to viewLifecycleOwner, so callbacks stop once the view is destroyed
     * and start again with a new view.
     */
    private fun observeViewModels() {
        // Observe setup result
        setupViewModel.setupResult.observe(
            viewLifecycleOwner
        ) { response: WiFiSetupViewModel.SetupResponse? ->
            if (response != null) {
                // A null result is ignored rather than treated as a failure.
                if (response.isSuccess) {
                    onProvisionStateChanged(response)
                } else {
                    handleProvisionFailure()
                }
            }
        }

        // Observe error data
        setupViewModel.errorData.observe(
            viewLifecycleOwner
        ) { errorData: Map<String, Any?> ->
            val message = if (errorData["error_msg"]?.toString().isNullOrEmpty())
                // The fallback title is used when the message is missing or its text is empty.
                getString(R.string.HubAddFailedTitle)
            else errorData["error_msg"].toString()
            // Only a Boolean true under this key opens the dialog whose button starts pro dealer
            // setup; any other value, including the string "true", shows a plain info popup.
            if (errorData["should_redirect_to_show_devices"] == true) {
                baseActivity.messageHelper.showDialogWithListener(message) { dialogInterface: DialogInterface?, which: Int ->
                    (activity as SetupBaseActivity).openProDealerSetup()
                }
            } else {
                baseActivity.messageHelper.showInfoPopup(message, null)
            }
        }

        // Observe register failed event
        setupViewModel.registerFailedEvent.observe(
            viewLifecycleOwner
        ) {
            // A WGDO registration failure goes straight to the hard-reset prompt and skips the
            // routing in handleProvisionFailure; every other type takes that shared path.
            if (setupViewModel.provisioningType == "wifigdogateway") {
                val connectionError = WgdoError.UNABLE_TO_REGISTER_WGDO.value
                bleSetupViewModel.trackConnectionFailure(
                    setupViewModel.provisioningType, connectionError
                )
                ApiRegistry.trackerApi.wgdoSetupTracker.reportError(connectionError)
                changeFragment2(
                    WgdoHardResetPromptFragment(), "wgdo_hard_reset_prompt"
                )
            } else {
                handleProvisionFailure()
            }
        }

        // Observe error message changes
        bleSetupViewModel.errorMessageChanged.observe(
            viewLifecycleOwner
        ) { handleProvisionFailure() }

        // Observe device lost signal
        bleSetupViewModel.deviceLostSignal.observe(
            viewLifecycleOwner
        ) { deviceLost: Boolean? ->
            if (deviceLost == true) {
                // Copies the serial and network from the BLE view model before retrying, so the
                // new registration uses the values the BLE flow last held; null or false signals
                // do nothing.
                setupViewModel.setGatewaySerial(bleSetupViewModel.serialNumber)
                setupViewModel.selectedNetwork = bleSetupViewModel.selectedNetwork
                setupViewModel.retryRegistration()
            }
        }
    }

    /**
     * Leaves this setup flow for the add-device screen, passing the gateway serial and the three
     * pending-state flags as extras so that screen can pick its own mode.
     */
    private fun navigateToAddDevice() {
        val intent = Intent(activity, AddDeviceActivity::class.java)
        intent.putExtra("target_fragment", "door_sensor_pair")
        intent.putExtra("gateway_id", setupViewModel.gatewaySerial)
        intent.putExtra("pro_dealer_setup", setupViewModel.hubReachable)
        intent.putExtra(
            "alternate_pro_dealer_setup_ontech", setupViewModel.scanPending
        )
        intent.putExtra(
            "pro_dealer_setup_ontech",
            setupViewModel.hubSetupPending
        )
        // The current activity is finished before the new one starts, so Back from the add-device
        // screen does not return here.
        baseActivity.finish()
        startActivity(intent)
        baseActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
    }

    /**
     * Registration starts unless there is a connection error that has not yet been reported. With
     * no connection error it retries; with a reported connection error it also retries; with an
     * unreported one it does nothing.
     */
    private fun startProvisioning() {
        if (bleSetupViewModel.isConnectionError) {
            if (!bleSetupViewModel.isNetworkErrorReported) return
        }
        setupViewModel.retryRegistration()
    }

    /**
     * Reports the error to analytics first, then takes the first matching case: connection error
     * with a connected hub, wrong network or password, video keypad, retries remaining, and
     * finally the error or timeout screens.
     */
    private fun handleProvisionFailure() {
        setHomeUpButtonVisible(true)

        // Track error
        val gatewayType = GatewayDeviceType.fromTypeString(setupViewModel.provisioningType)
        // Stays empty for types not listed below. GATEWAY_HUB is not among them, so it falls to
        // else and reports nothing.
        var connectionError = ""

        when (gatewayType) {
            GatewayDeviceType.GATEWAY_SMART_HUB, GatewayDeviceType.TYPE_C_HUB -> {
                connectionError = HubError.UNABLE_TO_REGISTER_HUB.value
                bleSetupViewModel.trackConnectionFailure(setupViewModel.provisioningType, connectionError)
                ApiRegistry.trackerApi.hubSetupTracker.reportError(connectionError)
            }

            GatewayDeviceType.GATEWAY_WGDO -> {
                connectionError = WgdoError.UNABLE_TO_REGISTER_WGDO.value
                bleSetupViewModel.trackConnectionFailure(setupViewModel.provisioningType, connectionError)
                ApiRegistry.trackerApi.wgdoSetupTracker.reportError(connectionError)
            }

            GatewayDeviceType.GATEWAY_RJO -> {
                connectionError = CardScanError.UNABLE_TO_REGISTER_WRJO.value
                bleSetupViewModel.trackConnectionFailure(setupViewModel.provisioningType, connectionError)
                ApiRegistry.trackerApi.wrjoSetupTracker.reportError(connectionError)
            }

            GatewayDeviceType.TYPE_VIDEO_KEYPAD -> {
                connectionError = VkpError.UNABLE_TO_REGISTER_VKP.value
                bleSetupViewModel.trackConnectionFailure(setupViewModel.provisioningType, connectionError)
                ApiRegistry.trackerApi.videoKeypadSetupTracker.reportError(connectionError)
            }

            else -> {}
        }

        // Handle specific error cases
        if (bleSetupViewModel.isConnectionError && setupViewModel.hubConnected) {
            replaceAnimFragment2(
                WifiResetTroubleFragment(),
                "change_wifi_error"
            )
            // Clears the BLE setup state after the reset-trouble screen is shown.
            bleSetupViewModel.resetSetupState()
            return
        }

        // Handle network issues
        if (bleSetupViewModel.isNetworkNotFoundOnSelected() || bleSetupViewModel.isBadPasswordError()) {
            // Pops back to the password entry screen and keeps it (inclusive is false), so the
            // user can pick a network or password again.
            popBackStack("wifi_enter_password", false)
            return
        }

        // More specific handling for VKP
        if (bleSetupViewModel.deviceType == "vkpgateway") {
            // Removes this screen first, so the network error screen replaces it instead of
            // stacking on top of it.
            popBackStack()
            changeFragment2(VkpNetworkErrorFragment(), "vkp_network_error")
            return
        }

        // Check if we should retry
        if (setupViewModel.hasRetries()) {
            // Handle specific retry scenarios based on device type and state
            if (setupViewModel.hubConnected) {
                replaceAnimFragment2(WifiResetTroubleFragment(), "change_wifi_error")
            } else {
                // Chosen by the BLE view model's currentDeviceType rather than provisioningType.
                // "chub", "phoenix wgdo" and unknown types open the device FAQ instead of pushing
                // a fragment.
                when (bleSetupViewModel.currentDeviceType) {
                    "smarthub", "hub" -> replaceAnimFragment2(
                        LedColorStatusFragment.newInstance(setupViewModel.provisioningType),
                        "hub_led_color_status"
                    )

                    "chub" -> (activity as? SetupBaseActivity)?.showDeviceFaqForDevice("chub")

                    "wifigdogateway" -> changeFragment2(
                        ProgressCheckFragment(),
                        "wgdo_provision_device_timeout"
                    )

                    // Wrjo
                    "wifirjo" -> replaceAnimFragment2(
                        RjoSetupFragment.newInstance(true),
                        "setup_rjo_grab_ladder"
                    )

                    "phoenix wgdo" ->
                        (activity as? SetupBaseActivity)?.showDeviceFaqForDevice("phoenix wgdo")

                    else -> (activity as? SetupBaseActivity)?.showDeviceFaqForDevice(bleSetupViewModel.currentDeviceType)
                }
            }
            // Runs after every sub-branch above, including the hub-connected case. The retry
            // counter is not incremented on this path.
            bleSetupViewModel.stopListening()
            return
        }

        // Increment retry count and show the error or timeout screen
        setupViewModel.incrementRetryCount()

        // A connection error takes priority over device type. For example, a "wifigdogateway"
        // device with a connection error gets ProvisionErrorFragment2, not ProgressCheckFragment.
        if (bleSetupViewModel.isConnectionError) {
            changeFragment2(ProvisionErrorFragment2(), "provision_device_error")
        } else if (bleSetupViewModel.currentDeviceType == "wifigdogateway") {
            changeFragment2(ProgressCheckFragment(), "wgdo_provision_device_timeout")
        } else {
            changeFragment2(ConnectionTimeoutFragment(), "provision_device_timeout")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun getAnalyticsScreen(): AnalyticsScreen {
        // Keyed on provisioningType. "wifirjo" and any unlisted type fall through to the base
        // screen.
        return when (setupViewModel.provisioningType) {
            "smarthub", "hub", "chub" -> AnalyticsScreen.SMARTHUB_SETUP_CONNECTING_TO_NETWORK
            "vkpgateway" -> AnalyticsScreen.VKP_SETUP_CONNECTING_TO_NETWORK
            "wifigdogateway" -> AnalyticsScreen.WGDO_SETUP_REGISTERING_DEVICE
            else -> super.getAnalyticsScreen()
        }
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    companion object {
    }
}
