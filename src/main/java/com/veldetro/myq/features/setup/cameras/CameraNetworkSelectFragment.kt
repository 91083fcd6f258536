/*
 * Shows the Wi-Fi networks held in the shared SetupCameraViewModel and sends the user's pick to
 * the next camera-setup screen. onCreate must run first: it sets the activity-scoped view model,
 * the backing list and a synthetic "Other" entry; onCreateView then wires the views, and every
 * onResume re-reads networkListEvent and rebuilds the list with "Other" appended last. A tap on a
 * weak network first asks for confirmation through a two-button dialog. connectToNetwork then
 * opens a password screen for connected or secured entries, and CameraConnectingFragment directly
 * for open ones. "Don't see your network" hands off to HubCannotFindNetworksFragment.
 */
package com.veldetro.myq.features.setup.cameras

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.adapter.WifiNetworkAdapter
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.features.setup.smartgaragehub.HubCannotFindNetworksFragment
import com.veldetro.myq.features.wifi.WifiPasswordFragment
import com.veldetro.myq.model.utils.isSignalPoor
import com.veldetro.myq.view.ViewUtils
import com.veldetro.network.framework.model.provisioningservice.WiFiScanInfo
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.external.api.AnalyticsApi

class CameraNetworkSelectFragment : BaseFragment() {

    private var viewModel: SetupCameraViewModel? = null
    private val analytics: AnalyticsApi = ApiRegistry.trackerApi
    /**
     * This property shadows the inherited activity inside this class; it is only set in onCreate,
     * so reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var activity: SetupCameraActivity
    private var networkListView: ListView? = null
    private var selectNetworkText: TextView? = null
    private var progressLayout: View? = null
    private var dontSeeNetworkText: TextView? = null
    /**
     * Marked isConnected so that connectToNetwork always routes "Other" to the password screen.
     */
    private var otherNetwork: WiFiScanInfo? = null
    /**
     * The same list instance is handed to each new adapter, so an adapter position equals an index
     * into this list.
     */
    private var networks: MutableList<WiFiScanInfo>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        networks = ArrayList()
        activity = getActivity() as SetupCameraActivity
        otherNetwork = WiFiScanInfo().apply {
            ssid = activity.getString(R.string.Other)
            isConnected = true
        }
        viewModel = ViewModelProviders.of(activity).get(SetupCameraViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val layout: View = inflater.inflate(R.layout.setup_wifi_select_networks, container, false)
        setActionBarVisible(true)
        setCustomTitle(getString(R.string.Networks))

        selectNetworkText = layout.findViewById(R.id.text_select_wifi_network)
        progressLayout = layout.findViewById(R.id.layout_setup_progress)
        networkListView = layout.findViewById(R.id.networkListview)
        networkListView?.onItemClickListener = AdapterView.OnItemClickListener { adapterView, view, i, j ->
            onNetworkItemClick(
                adapterView,
                view,
                i,
                j
            )
        }

        // Selectable empty footer view at the end of the list
        val emptyView = View(activity)
        // The footer is selectable, so taps on it reach onNetworkItemClick with position
        // networks.size, which the bounds check there filters out.
        networkListView?.addFooterView(emptyView, null, true)

        dontSeeNetworkText = layout.findViewById(R.id.text_dont_see_network)
        dontSeeNetworkText?.setText(ViewUtils.capitalizeWords(requireActivity(), R.string.Dont_See_Your_Network))
        dontSeeNetworkText?.setOnClickListener { view -> onDontSeeNetworkClick(view) }
        return layout
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * Re-reading on every resume lets a list updated while this screen was away show up when the
     * user returns.
     */
    override fun onResume() {
        super.onResume()
        @Suppress("UNCHECKED_CAST")
        val networkList = viewModel?.networkListEvent?.value as List<WiFiScanInfo>?
        showNetworks(networkList)
    }

    private fun showNetworks(wifiInfoList: List<WiFiScanInfo>?) {
        // Everything is hidden first; on a null or empty list the texts stay hidden and no new
        // adapter is set.
        progressLayout?.visibility = View.GONE
        selectNetworkText?.visibility = View.GONE
        dontSeeNetworkText?.visibility = View.GONE
        networks?.clear()

        // Example: three scanned networks give a four-entry list with "Other" at index 3.
        if (wifiInfoList != null && wifiInfoList.isNotEmpty()) {
            networks?.addAll(wifiInfoList)
            otherNetwork?.let { networks?.add(it) }
            val adapter = WifiNetworkAdapter(activity, R.layout.network_item_row, networks)
            networkListView?.adapter = adapter
            selectNetworkText?.text = getString(R.string.select_wifi_network_to_use_for_camera)
            selectNetworkText?.visibility = View.VISIBLE
            dontSeeNetworkText?.visibility = View.VISIBLE
            // The title switches from the Networks title set in onCreateView only when there is
            // something to pick.
            setTitleResource(R.string.WiFi_Network)
        }
    }

    private fun onNetworkItemClick(
        adapterView: AdapterView<*>?,
        view: View?,
        i: Int,
        j: Long
    ) {
        // With four entries, the footer arrives at position 4, fails 4 < 4, and is ignored.
        if (i < (networks?.size ?: 0)) {
            // networks is assigned in onCreate, so it is non-null by the time a click can arrive.
            val info = networks!![i]

            // The confirm button continues with the same entry; the dismiss handler does nothing,
            // leaving the user on this list.
            if (info.isSignalPoor()) {
                activity.getMessageHelper().showTwoButtonDialog(
                    getString(R.string.Updated_Weak_WiFi_Message),
                    getString(R.string.Weak_WiFi_Title),
                    DialogInterface.OnClickListener { dialogInterface, j -> onWeakWifiConfirm(info, dialogInterface, j) },
                    null,
                    getString(R.string.Dismiss),
                    DialogInterface.OnClickListener { dialogInterface, j -> onWeakWifiDismiss(dialogInterface, j) })
            } else {
                connectToNetwork(info)
            }
        }
    }

    private fun onWeakWifiConfirm(wifiInfo: WiFiScanInfo, di: DialogInterface, i: Int) {
        connectToNetwork(wifiInfo)
    }

    private fun onWeakWifiDismiss(di: DialogInterface, i: Int) {

    }

    /**
     * The screen is popped before logging DONT_SEE_NETWORK and showing the cannot-find-networks
     * screen.
     */
    private fun onDontSeeNetworkClick(view: View) {
        popBackStack()
        analytics.logSimpleEvent(
            AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP,
            AnalyticsEvents.AnalyticsAction.DONT_SEE_NETWORK
        )
        changeFragment(HubCannotFindNetworksFragment(), "camera_cannot_find_network")
    }

    private fun connectToNetwork(wifiInfo: WiFiScanInfo) {
        var tag: String
        var fragment: BaseFragment

        // A connected entry goes to the password screen even when it is open, which is how "Other"
        // gets there. Only an entry that is neither connected nor secured skips the password step.
        if (wifiInfo.isConnected || wifiInfo.isSecured) {
            // Ask for the WiFi password first
            fragment = WifiPasswordFragment.newInstance("tendcamera")
            tag = "wifi_enter_password"
            (fragment as WifiPasswordFragment).setWifiInfo(wifiInfo)
        } else {
            // The user selected an OPEN network
            fragment = CameraConnectingFragment()
            tag = "setup_provision_device"
            (fragment as CameraConnectingFragment).setWifiData(wifiInfo)
        }

        // The tag lets the fragment be identified later by tag.
        changeFragment(fragment, tag)
    }

    /**
     * Called from onDestroyView so cached views do not outlive the layout they came from.
     */
    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * View cache, cleared when the view is destroyed.
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()
}
