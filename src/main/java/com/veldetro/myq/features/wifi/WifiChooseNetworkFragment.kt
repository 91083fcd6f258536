/*
 * Lets the user pick the Wi-Fi network a device being set up should join, shows scan results in a
 * list, and hands the choice to one of two setup view models. onCreate must run first: it builds
 * the list, the trailing "Other" entry and both view models that every later callback uses.
 * onCreateView registers the view-model observers, onViewCreated wires the list, footer and
 * refresh gesture, and onStart starts a scan. Results from either view model go through
 * showNetworks. An empty result makes navigateToNextStep move to a device-specific troubleshooting
 * or retry screen.
 */
package com.veldetro.myq.features.wifi

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.HeaderViewListAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.adapter.WifiNetworkAdapter
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.features.places.WifiResetTroubleFragment
import com.veldetro.myq.features.setup.SetupBaseActivity
import com.veldetro.myq.features.setup.SetupDeviceActivity
import com.veldetro.myq.features.setup.SetupViewModel2
import com.veldetro.myq.features.setup.smartgaragehub.HubCannotFindNetworksFragment
import com.veldetro.myq.features.setup.smartgaragehub.LedColorStatusFragment
import com.veldetro.myq.features.setup.wifigdo.WifiGdoSetupStepFragment
import com.veldetro.myq.features.setup.wifirjo.RjoSetupFragment
import com.veldetro.myq.model.utils.isSignalPoor
import com.veldetro.myq.view.ViewUtils
import com.veldetro.network.framework.model.provisioningservice.WiFiScanInfo
import com.veldetro.utility.helpers.Logger
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.logException
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.internal.api.utils.putEnumToBundle
import java.util.Locale

class WifiChooseNetworkFragment : BaseFragment(), View.OnClickListener {


    /**
     * Null when the host activity is not a SetupBaseActivity is not possible here, because the
     * cast in onCreate throws instead; it stays null only before onCreate.
     */
    private var setupBaseActivity: SetupBaseActivity? = null
    /**
     * Taken from the Wi-Fi view model's provisioning type; it picks the analytics screen names,
     * and a null value is only logged in onCreateView.
     */
    private var deviceType: String? = null
    /**
     * Backing list for the adapter: the scan results followed by otherNetwork, so its last index
     * is always the "Other" row while the list is non-empty.
     */
    private lateinit var aNetScanList: MutableList<WiFiScanInfo>

    /**
     * Synthetic entry marked as connected, so selecting it always takes the password-entry path in
     * selectNetwork.
     */
    private lateinit var otherNetwork: WiFiScanInfo

    private lateinit var wifiSetupViewModel: WiFiSetupViewModel

    private lateinit var bleSetupViewModel: SetupViewModel2

    private val analytics = ApiRegistry.trackerApi


    /**
     * Defaults to hub scanning and is replaced by the "device_type" argument when one is present.
     */
    private var deviceTypeToSearch = WiFiSetupViewModel.ScanMode.MYQ_HUBS


    /**
     * Needs viewLifecycleOwner, so it may only be called once the view exists; it is called from
     * onCreateView.
     */
    private fun observeViewModels() {


        bleSetupViewModel.networkListReadySignal.observe(viewLifecycleOwner) {
            showNetworks(bleSetupViewModel.networks)
        }

        bleSetupViewModel.wifiSaveFailureSignal.observe(viewLifecycleOwner) {
            openProvisionScreen()
        }

        bleSetupViewModel.saveConfigError.observe(viewLifecycleOwner) {
            baseActivity?.messageHelper?.showInfoPopup(it, getString(R.string.error))
        }

        bleSetupViewModel.notInProvisioningSignal.observe(viewLifecycleOwner) {
            baseActivity?.messageHelper?.showPositiveDialogWithFormat(
                R.string.error,
                R.string.device_not_in_provision_mode,
                R.string.OK,
                null
            )

        }

        wifiSetupViewModel.apErrorEvent.observe(viewLifecycleOwner) {
            // The event alone is not enough; the view model is asked again so a stale emission
            // does not open the lost-connection screen.
            if (wifiSetupViewModel.hasApError()) changeFragment(LostConnectionFragment(), "device_lost_connection")
        }

        wifiSetupViewModel.hubSetupEvent.observe(viewLifecycleOwner) {
            openProvisionScreen()
        }

    }


    /**
     * Results are dropped while the fragment is not visible, so a late emission after leaving the
     * screen does not touch the list.
     */
    private fun observeWifiScanResults() {
        wifiSetupViewModel.fetchTendNetworkList().observe(viewLifecycleOwner) { networks ->

            if (isVisible) {
                showNetworks(networks)
            }
        }
    }

    /**
     * Runs on every onStart and on each pull-to-refresh. In BLE setup nothing is observed here;
     * results reach showNetworks through networkListReadySignal, registered in observeViewModels.
     */
    private fun startNetworkScan() {

        if (deviceTypeToSearch == WiFiSetupViewModel.ScanMode.TEND_CAMERAS) {
            observeWifiScanResults()
            return
        }

        if (bleSetupViewModel.isBleSetup()) {
            bleSetupViewModel.cancelConnect()
        } else {
            wifiSetupViewModel.fetchNetworkList().observe(viewLifecycleOwner) { networks ->
                showNetworks(networks)
            }
        }

    }

    /**
     * Connected or secured networks open the password screen. Only open networks go straight to
     * applyNetworkSelection. For example, tapping "Other" logs the OTHER event because it is
     * flagged connected, then shows WifiPasswordFragment.
     */
    private fun selectNetwork(wifiInfo: WiFiScanInfo) {

        if (wifiInfo.isConnected || wifiInfo.isSecured) {

            if (wifiInfo.isConnected) {
                analytics.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP, AnalyticsEvents.AnalyticsAction.OTHER)
            }

            val passWrdFragment = WifiPasswordFragment.newInstance(deviceType)
            passWrdFragment.setWifiInfo(wifiInfo)
            changeFragment(passWrdFragment, "wifi_enter_password")
            return
        }
        applyNetworkSelection(wifiInfo)
    }


    /**
     * The setup analytics are sent with the network's security whichever view model receives the
     * choice.
     */
    private fun applyNetworkSelection(wifiInfo: WiFiScanInfo) {
        if (bleSetupViewModel.isBleSetup()) {
            bleSetupViewModel.connectToNetwork(wifiInfo)
        } else {
            wifiSetupViewModel.selectNetwork(wifiInfo)
        }

        wifiSetupViewModel.submitSetupAnalytics(wifiInfo.security)
    }

    /**
     * Called only when a scan returns an empty list. If hasRetries() is false, the retry count
     * goes up and the missing-network screen opens. Otherwise a connected hub goes to the
     * reset-trouble screen, and other devices get a screen chosen by their type.
     */
    private fun navigateToNextStep() {


        if (wifiSetupViewModel.hasRetries()) {

            val newFrag: Fragment
            val analyticsLabel: String


            if (wifiSetupViewModel.hubConnected) {


                newFrag = WifiResetTroubleFragment()
                analyticsLabel = "change_wifi_error"


            } else {


                when (bleSetupViewModel.currentDeviceType) {

                    "smarthub", "hub" -> {
                        newFrag = LedColorStatusFragment()
                        analyticsLabel = "hub_led_color_status"
                    }
                    "wifigdogateway" -> {
                        newFrag = WifiGdoSetupStepFragment.newInstance(true)
                        analyticsLabel = "setup_wgdo_grab_ladder"
                    }
                    "wifirjo" -> {
                        newFrag = RjoSetupFragment.newInstance(true)
                        analyticsLabel = "setup_rjo_grab_ladder"
                    }
                    "chub", "phoenix wgdo" -> {
                        // Device types with no dedicated step show their FAQ and skip the fragment
                        // replacement below.
                        setupBaseActivity?.showDeviceFaqForDevice(bleSetupViewModel.currentDeviceType)
                        return
                    }
                    else -> {
                        setupBaseActivity?.showDeviceFaqForDevice(bleSetupViewModel.currentDeviceType)
                        return
                    }

                }
            }

            replaceAnimFragment(newFrag, analyticsLabel)

        } else {
            wifiSetupViewModel.incrementRetryCount()
            changeFragment(HubCannotFindNetworksFragment(), "setup_missing_wifi_network")
        }

    }

    private fun openProvisionScreen() {
        val f = WifiProvisionDeviceFragment()
        changeFragment(f, "setup_provision_device")
    }

    /**
     * A null list only resets the refresh spinner, progress view and prompts. An empty list leads
     * to navigateToNextStep. A non-empty list rebuilds the adapter: three scan results give four
     * rows, with "Other" at index 3.
     */
    private fun showNetworks(networkScanList: List<WiFiScanInfo>?) {

        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshNetworks).isRefreshing = false
        requireView().findViewById<View>(ViewIds.progressView).visibility = View.GONE
        requireView().findViewById<TextView>(ViewIds.selectNetworkText).visibility = View.GONE
        requireView().findViewById<TextView>(ViewIds.dontSeeNetworkText).visibility = View.GONE
        aNetScanList.clear()
        // Once a footer is added, the ListView wraps its adapter in a HeaderViewListAdapter. The
        // inner adapter is unwrapped so it is told the list was cleared before any new data
        // arrives.
        val currentAdapter = requireView().findViewById<ListView>(ViewIds.networkList).adapter
        ((currentAdapter as? HeaderViewListAdapter)?.wrappedAdapter ?: currentAdapter)
            .let { it as? BaseAdapter }?.notifyDataSetChanged()

        networkScanList?.let {

            if (it.isEmpty()) {
                navigateToNextStep()
            } else {

                aNetScanList.addAll(it)
                // The "Other" entry always sits at the end of the list
                aNetScanList.add(otherNetwork)
                val adapter =
                    WifiNetworkAdapter(setupBaseActivity, R.layout.network_item_row, aNetScanList)
                requireView().findViewById<ListView>(ViewIds.networkList).adapter = adapter
                requireView().findViewById<TextView>(ViewIds.selectNetworkText).text = getNetworkPromptText()
                requireView().findViewById<TextView>(ViewIds.selectNetworkText).visibility = View.VISIBLE
                requireView().findViewById<TextView>(ViewIds.dontSeeNetworkText).visibility = View.VISIBLE

                setTitleResource(R.string.WiFi_Network)
                // The exit menu is turned on only once networks are displayed; onCreateView turns
                // it off.
                setHasOptionsMenu(true)

                activity?.run {
                    // An unlisted device type returns from showNetworks itself, skipping only the
                    // screen-view log, because the lambdas are inline.
                    deviceType?.let { dev ->
                        val screen = when (dev) {
                            "smarthub", "chub" -> AnalyticsEvents.AnalyticsScreen.SMARTHUB_SETUP_SELECT_NETWORK
                            "wifigdogateway" -> AnalyticsEvents.AnalyticsScreen.WGDO_SETUP_SELECT_NETWORK
                            "vkpgateway" -> AnalyticsEvents.AnalyticsScreen.VKP_SETUP_SELECT_NETWORK
                            "wifirjo" -> AnalyticsEvents.AnalyticsScreen.WRJO_SETUP_SELECT_NETWORK
                            else -> return
                        }
                        analytics.logScreenView(this, screen.value, WifiChooseNetworkFragment::class.java.simpleName)
                    }

                }

            }
        }
    }

    /**
     * Example: in TEND_CAMERAS mode the name passed into the prompt is the lowercased camera
     * string; in all other modes it is the MyQ string.
     */
    private fun getNetworkPromptText(): String {

        var deviceName = getString(R.string.MyQ)

        if (deviceTypeToSearch == WiFiSetupViewModel.ScanMode.TEND_CAMERAS) {
            deviceName = getString(R.string.camera).lowercase(Locale.getDefault())
        }

        return getString(R.string.select_wifi_network_to_use, deviceName)
    }

    /**
     * Unlisted or null device types fall back to the base fragment's screen.
     */
    override fun getAnalyticsScreen(): AnalyticsEvents.AnalyticsScreen {
        deviceType?.let {
            return when (it) {
                "smarthub", "chub" -> AnalyticsEvents.AnalyticsScreen.SMARTHUB_SETUP_LOOKING_FOR_NETWORKS
                "wifigdogateway" -> AnalyticsEvents.AnalyticsScreen.WGDO_SETUP_LOOKING_FOR_NETWORKS
                "vkpgateway" -> AnalyticsEvents.AnalyticsScreen.VKP_SETUP_LOOKING_FOR_NETWORKS
                "wifirjo" -> AnalyticsEvents.AnalyticsScreen.WRJO_SETUP_LOOKING_FOR_NETWORKS
                else -> super.getAnalyticsScreen()
            }
        }
        return super.getAnalyticsScreen()
    }

    /**
     * Handles taps on the "don't see your network" text. A connected hub that still has retries
     * goes to the reset-trouble screen without logging the DONT_SEE_NETWORK event.
     */
    override fun onClick(v: View) {

        if (wifiSetupViewModel.hubConnected && wifiSetupViewModel.hasRetries()) {
            replaceAnimFragment(WifiResetTroubleFragment(), "change_wifi_error")
            return
        }

        analytics.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP, AnalyticsEvents.AnalyticsAction.DONT_SEE_NETWORK)
        changeFragment(HubCannotFindNetworksFragment(), "setup_missing_wifi_network")
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        aNetScanList = ArrayList()
        // A host that is not a SetupBaseActivity makes this cast throw.
        setupBaseActivity = activity as SetupBaseActivity?
        otherNetwork = WiFiScanInfo()
        otherNetwork.ssid = getString(R.string.Other)
        otherNetwork.isConnected = true

        wifiSetupViewModel = SetupDeviceActivity.obtainViewModel(setupBaseActivity)
        bleSetupViewModel = SetupDeviceActivity.obtainBLEViewModel(setupBaseActivity)
        // Both view models come from the activity, so they must be obtained before deviceType,
        // which reads from the Wi-Fi one.
        deviceType = wifiSetupViewModel.getProvisioningType()

        val b = arguments
        if (b != null && b.containsKey("device_type")) {
            val deviceValue = b.getInt("device_type")
            // The stored int is used as an index into ScanMode's declared constants. An index
            // outside that range throws.
            deviceTypeToSearch = WiFiSetupViewModel.ScanMode::class.java.enumConstants!![deviceValue]
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val view = inflater.inflate(R.layout.setup_wifi_select_networks, container, false)

        setActionBarVisible(true)
        setCustomTitle(getString(R.string.Networks))
        setHomeUpButtonVisible(false)
        // The menu stays hidden until showNetworks enables it after a non-empty scan.
        setHasOptionsMenu(false)

        // Keeps the display on while scanning and provisioning; nothing in this fragment clears
        // the flag.
        baseActivity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        if (deviceType == null) {
            Logger.errorTagged("WiFiChooseNetworkFragment", "deviceType is null.")
            logException(Exception("deviceType is null."))
        }

        observeViewModels()
        return view
    }

    /**
     * Replaces any items contributed by the activity or other fragments with only the exit menu.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        menu.clear()
        val inflater = MenuInflater(context)
        inflater.inflate(R.menu.menu_exit, menu)
    }

    /**
     * The scan starts here, after onCreateView and onViewCreated, so observers and list listeners
     * already exist when results arrive.
     */
    override fun onStart() {
        super.onStart()
        startNetworkScan()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshNetworks).measure(0xffffff, 16)

        requireView().findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshNetworks).setOnRefreshListener {
            startNetworkScan()
        }

        requireView().findViewById<ListView>(ViewIds.networkList).onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->


                // Clicks on the footer view fall outside the list
                if (position < aNetScanList.size) {

                    val wifiInfo = aNetScanList[position]

                    // A weak network asks for confirmation first; the positive button continues
                    // with the same selectNetwork call, and Dismiss does nothing.
                    if (wifiInfo.isSignalPoor()) {
                        analytics.logStartEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP, AnalyticsEvents.AnalyticsAction.WEAK_WIFI_SIGNAL)
                        setupBaseActivity?.messageHelper?.showTwoButtonDialog(getString(R.string.Updated_Weak_WiFi_Message),
                            getString(R.string.Weak_WiFi_Title),
                            { _, _ -> selectNetwork(wifiInfo) },
                            null,
                            getString(R.string.Dismiss),
                            { _, _ -> })
                        return@OnItemClickListener
                    }
                    selectNetwork(wifiInfo)
                }

            }

        // The empty footer is selectable, so its clicks reach the item listener, where the
        // position check ignores them.
        requireView().findViewById<ListView>(ViewIds.networkList).addFooterView(View(setupBaseActivity), null, true)
        requireView().findViewById<TextView>(ViewIds.dontSeeNetworkText).text = ViewUtils.capitalizeWords(setupBaseActivity, R.string.Dont_See_Your_Network)
        requireView().findViewById<TextView>(ViewIds.dontSeeNetworkText).setOnClickListener(this)


    }
    companion object Factory {

        /**
         * The chosen scan mode is read back in onCreate under the same "device_type" key.
         */
        fun newInstance(deviceTypesToSearch: WiFiSetupViewModel.ScanMode): WifiChooseNetworkFragment {
            val fragment = WifiChooseNetworkFragment()
            val args = Bundle()
            args.putEnumToBundle("device_type", deviceTypesToSearch)
            fragment.arguments = args
            return fragment
        }

        /**
         * Stores the group under "device_group"; onCreate reads only "device_type", so such an
         * instance scans in the default MYQ_HUBS mode.
         */
        fun newInstanceForGroup(deviceGroup: String): WifiChooseNetworkFragment {
            val fragment = WifiChooseNetworkFragment()
            val args = Bundle()
            args.putString("device_group", deviceGroup)
            fragment.arguments = args
            return fragment
        }
    }

}
