/*
 * Collects the Wi-Fi network name, security type and password for a device being set up, checks
 * them, and starts provisioning through one of two setup view models or hands off to a camera
 * connection screen. The device type comes from the fragment arguments, and the scanned network
 * comes from setWifiInfo before the view is built. The Next button edits that same WiFiScanInfo
 * object in place, validates it, and then calls proceedToProvision. Results come back through
 * LiveData observers that either open the provisioning screen or hide the progress bar and show an
 * error. Each time the fragment resumes, it checks the BLE view model for network-not-found or
 * bad-password errors, reports any it finds, and then clears them.
 */
package com.veldetro.myq.features.wifi

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.features.setup.SetupDeviceActivity
import com.veldetro.myq.features.setup.SetupViewModel2
import com.veldetro.myq.features.setup.cameras.CameraConnectingFragment
import com.veldetro.myq.common.BaseFragment
import com.veldetro.network.framework.model.provisioningservice.WiFiScanInfo
import com.google.android.material.textfield.TextInputLayout
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.external.api.AnalyticsApi
import myq.sdk.internal.api.tracker.other.HubTracker
import myq.sdk.internal.api.tracker.other.SetupEventTracker
import myq.sdk.internal.api.tracker.other.VkpTracker
import myq.sdk.internal.api.tracker.other.WgdoTracker

class WifiPasswordFragment : BaseFragment() {

    /**
     * Both view models are set in onCreate and must exist before onCreateView, because the
     * observers, the spinner listener and the click handlers use them.
     */
    private lateinit var setupViewModel: WiFiSetupViewModel
    private lateinit var bleSetupViewModel: SetupViewModel2
    private lateinit var editSSID: EditText
    private lateinit var editPassword: EditText
    private lateinit var editPasswordLayout: TextInputLayout

    /**
     * Stays null unless setWifiInfo is called, and the fragment never loads it from its arguments.
     * While it is null, the title is left unchanged, spinner changes are not stored, and Next only
     * logs an analytics event.
     */
    private var wifiInfo: WiFiScanInfo? = null
    private var deviceType : String? = null
    private val analytics: AnalyticsApi = ApiRegistry.analyticsTracker

    /**
     * The spinner position is stored as securityVal, so the order of this list is the numeric
     * value sent on. For example, "WPA2-AES" gives 4.
     */
    private val securityOptions = arrayListOf("Open", "WEP-PSK", "WPA-TKIP", "WPA-AES", "WPA2-AES","WPA2-TKIP","WPA-WPA2-MIXED","WPA2-WPA3-MIXED","WPA3")

    override fun getAnalyticsScreen(): AnalyticsEvents.AnalyticsScreen{
        // deviceType is only read from the arguments in onCreateView, so a call made before that
        // falls through to the base screen. "smarthub" and "chub" share one screen.
        return when (deviceType) {
            "wifigdogateway" -> {
                AnalyticsEvents.AnalyticsScreen.WGDO_SETUP_NETWORK_PASSWORD
            }
            "wifirjo" -> {
                AnalyticsEvents.AnalyticsScreen.WRJO_SETUP_NETWORK_PASSWORD
            }
            "smarthub" -> {
                AnalyticsEvents.AnalyticsScreen.SMARTHUB_SETUP_NETWORK_PASSWORD
            }
            "chub" -> {
                AnalyticsEvents.AnalyticsScreen.SMARTHUB_SETUP_NETWORK_PASSWORD
            }
            "vkpgateway" -> {
                AnalyticsEvents.AnalyticsScreen.VKP_SETUP_NETWORK_PASSWORD
            }
            else -> {
                super.getAnalyticsScreen()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupViewModel = SetupDeviceActivity.obtainViewModel(baseActivity)
        bleSetupViewModel = SetupDeviceActivity.obtainBLEViewModel(baseActivity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.setup_enter_wifi_password, container, false)

        setTitleResource(R.string.Password)
        setHomeUpButtonVisible(true)
        // Read here rather than in onCreate, so getAnalyticsScreen and proceedToProvision see the
        // value only after the view is created.
        arguments?.also {
            deviceType = it.getString("device_type")
        }

        wifiInfo?.also {
            // A known scanned network that the device is not already on gets a personalised title.
            // An empty SSID or a connected network shows the add-network title and reveals the
            // network-name input instead.
            if (it.ssid.isNotEmpty() && !it.isConnected) {
                view.findViewById<TextView>(ViewIds.passwordTitle).text = getString(R.string.enter_password_for, it.ssid)
            } else {
                    view.findViewById<TextView>(ViewIds.passwordTitle).text = getString(R.string.Add_WiFi_Network)
                    view.findViewById<LinearLayout>(ViewIds.networkNameLayout).visibility = View.VISIBLE
            }
        }

        editSSID = view.findViewById(R.id.edit_network_name)
        editPassword = view.findViewById(R.id.edit_network_password)
        editPasswordLayout = view.findViewById(R.id.EditPasswordLayout)
        val securitySpinner:Spinner= view.findViewById(R.id.spinner_security)
        val securityAdapter = ArrayAdapter(baseActivity, android.R.layout.simple_spinner_item, securityOptions)
        securityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        securitySpinner.setAdapter(securityAdapter)
        securitySpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val securityType = securityOptions[position]
                // Only the "Open" entry hides the password field. Every other option keeps it
                // visible.
                val isOpen = "open".equals(securityType, ignoreCase = true)
                editPasswordLayout.visibility = if (isOpen) View.GONE else View.VISIBLE
                // Updates the shared WiFiScanInfo object in place, so the chosen type and index
                // reach whichever provisioning path runs later.
                wifiInfo?.security = securityType
                wifiInfo?.securityVal = position
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        view.findViewById<Button>(R.id.button_next).setOnClickListener {
            analytics.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP, AnalyticsEvents.AnalyticsAction.NEXT)
            wifiInfo?.also { info ->
                val ssdlen =  editSSID.text.toString().length
                // A non-empty typed name always replaces the scanned SSID. An empty field replaces
                // it only when info.isConnected is true. For example, scanned "Home", an empty
                // field and not connected keeps "Home", but if connected the SSID becomes empty
                // and fails the check below.
                if (ssdlen > 0 || info.isConnected) {
                    // Trimming with it <= ' ' strips spaces and control characters from both ends,
                    // so "  Home\t" becomes "Home".
                    info.ssid = editSSID.text.toString().trim { it <= ' ' }
                }

                val password = editPassword.text.toString().trim { it <= ' ' }
                info.password = password
                // The empty check runs before the length check, so a secured network with no
                // password shows the empty-fields toast, not the length toast. A six-character
                // password such as "abc123" falls into the next branch.
                if (info.ssid.isEmpty() || (info.isSecured && info.password.isEmpty()) ) {
                    analytics.logStartEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP, AnalyticsEvents.AnalyticsAction.NAME_PASSOWRD_EMPTY_ERROR)
                    baseActivity?.messageHelper?.showToastRes(R.string.NetworkInfo_Empty)
                } else if (info.isSecured && info.password.length < 8) {
                    analytics.logStartEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP, AnalyticsEvents.AnalyticsAction.PASSWORD_LENGTH_ERROR)
                    baseActivity?.messageHelper?.showToastRes(R.string.WiFi_Password_len)
                } else {
                    proceedToProvision(info, deviceType)
                }
            }
        }

        observeViewModels()
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so errors the BLE view model set while another screen was shown
        // are reported when the user comes back here.
        handleProvisionError()
        // Only for the "tendcamera" type, the password is wiped on return so it must be typed
        // again. The check here is case-sensitive, while proceedToProvision compares ignoring
        // case.
        if((editPassword.text.length > 0) && ("tendcamera" == deviceType)){
            editPassword.text.clear()
        }
    }

    fun setWifiInfo(wifiInfo: WiFiScanInfo) {
        this.wifiInfo = wifiInfo
    }

    private fun sendProvisionRequest() {
        // The progress bar stays visible until an observer in observeViewModels hides it or the
        // screen changes.
        requireView().findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.VISIBLE
        wifiInfo?.let {
            // The BLE view model connects directly when BLE setup is active. Otherwise the network
            // is passed to the Wi-Fi setup view model. Setup analytics record the chosen security
            // string on both paths.
            if(bleSetupViewModel.isBleSetup()) bleSetupViewModel.connectToNetwork(it) else setupViewModel.selectNetwork(it)
            setupViewModel.submitSetupAnalytics(it.security)
        }
    }

    private fun openProvisionFragment() {
        changeFragment2(WifiProvisionDeviceFragment(), "setup_provision_device")
    }

    private fun handleProvisionError() {
        val hubRegisterErrorName = HubTracker.HubError.UNABLE_TO_REGISTER_HUB.value
        val wgdoRegisterErrorName = WgdoTracker.WgdoError.UNABLE_TO_REGISTER_WGDO.value
        val vkpRegisterErrorName = VkpTracker.VkpError.UNABLE_TO_REGISTER_VKP.value

        // Network-not-found is checked before bad-password, so only one of them is reported per
        // resume. clearErrorMessage at the end runs whether or not either was found.
        if (bleSetupViewModel?.isNetworkNotFoundOnSelected() == true) {
            baseActivity?.messageHelper?.resetHelper()
            analytics.logStartEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP, AnalyticsEvents.AnalyticsAction.NETWORK_NOT_FOUND)
            val deviceType = bleSetupViewModel.deviceType
            if(deviceType == "chub"){
                reportError(hubRegisterErrorName,HubTracker.HubNetworkError.NETWORK_NOT_FOUND.value,
                    analytics.hubSetupTracker)
            }
            else if(deviceType == "vkpgateway"){
                reportError(vkpRegisterErrorName,VkpTracker.VkpNetworkError.NETWORK_NOT_FOUND.value,
                    analytics.videoKeypadSetupTracker)
            }
            else{
                // Every device type other than "chub" and "vkpgateway" reports under the WGDO
                // error name through wgdoSetupTracker.
                reportError(wgdoRegisterErrorName,HubTracker.HubNetworkError.NETWORK_NOT_FOUND.value,
                    analytics.wgdoSetupTracker)
            }
            baseActivity?.messageHelper?.showPositiveDialogWithFormat(
                R.string.network_not_found,
                R.string.network_not_found_message,
                R.string.TryAgain,
                null
            )
        }
        else if (bleSetupViewModel?.isBadPasswordError() == true) {
            baseActivity?.messageHelper?.resetHelper()
            analytics.logStartEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP, AnalyticsEvents.AnalyticsAction.WIFI_PASSWORD_ERROR_MESSAGE)
            // Uses the same split by device type as the network-not-found branch above, with the
            // bad-password detail value.
            val deviceType = bleSetupViewModel.deviceType
            if(deviceType == "chub"){
                reportError(hubRegisterErrorName,HubTracker.HubNetworkError.BAD_PASSWORD.value,
                    analytics.hubSetupTracker)
            }
            else if(deviceType == "vkpgateway"){
                reportError(vkpRegisterErrorName,VkpTracker.VkpNetworkError.BAD_PASSWORD.value,
                    analytics.videoKeypadSetupTracker)
            }
            else{
                reportError(wgdoRegisterErrorName,HubTracker.HubNetworkError.BAD_PASSWORD.value,
                    analytics.wgdoSetupTracker)
            }
            baseActivity?.messageHelper?.showTextPositive(
                getString(R.string.incorrect_password),
                getString(R.string.wifi_error_dialog_text, wifiInfo?.ssid),
                R.string.TryAgain,
                null)
        }
        bleSetupViewModel?.clearErrorMessage()
    }

    private fun reportError(errorName:String, detail:String, tracker: SetupEventTracker) {
        // Each failure is recorded twice: once on the BLE view model with the device type and
        // error name, and once as a property on the tracker for that device type.
        bleSetupViewModel?.trackConnectionFailure(bleSetupViewModel.deviceType, errorName)
        tracker.addProperty(errorName, detail)
    }

    private fun proceedToProvision(wifiInfo: WiFiScanInfo, deviceType: String?) {
        baseActivity?.dismissKeyboard()
        // Camera setup skips the provisioning request and goes straight to
        // CameraConnectingFragment with the filled-in network. It uses the same fragment tag as
        // the normal provisioning screen.
        if (deviceType?.equals("tendcamera", ignoreCase = true) == true) {
            val connectFragment = CameraConnectingFragment().apply {
                setWifiData(wifiInfo)
            }
            changeFragment2(connectFragment, "setup_provision_device")
        } else {
            sendProvisionRequest()
        }
    }

    private fun observeViewModels(){
        // Observers are tied to viewLifecycleOwner, so they are dropped when the view is destroyed
        // and added again when it is recreated. A hub setup event and a Wi-Fi save failure both
        // lead to the provisioning screen.
        setupViewModel.hubSetupEvent.observe(viewLifecycleOwner) {
            openProvisionFragment()
        }

        bleSetupViewModel.wifiSaveFailureSignal.observe(viewLifecycleOwner) {
            openProvisionFragment()
        }

        bleSetupViewModel.saveConfigError.observe(viewLifecycleOwner) {
            // Both error signals hide the progress bar shown by sendProvisionRequest before
            // showing their message.
            requireView().findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
            baseActivity?.messageHelper?.showInfoPopup(it, getString(R.string.error))
        }

        bleSetupViewModel.notInProvisioningSignal.observe(viewLifecycleOwner) {
            requireView().findViewById<ProgressBar>(ViewIds.progressBar).visibility = View.GONE
            baseActivity?.messageHelper?.showPositiveDialogWithFormat(R.string.error, R.string.device_not_in_provision_mode, R.string.OK, null)
        }
    }

    companion object {
        fun newInstance(deviceType: String?): WifiPasswordFragment {
            val fragment = WifiPasswordFragment()
            val args = Bundle()
            // The key must match the one read in onCreateView. A null device type is stored as-is
            // and leads to the default analytics screen and the provisioning-request path.
            args.putString("device_type", deviceType)
            fragment.arguments = args
            return fragment
        }
    }

}
