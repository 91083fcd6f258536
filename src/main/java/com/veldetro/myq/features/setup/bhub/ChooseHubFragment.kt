/*
 * Shows the nearby BLE hubs plus a final "set up a new hub" entry for one lock, and routes the
 * user's choice. newInstance stores the lock id and serial number in the arguments, and
 * onCreateView builds the list and then copies those values into the lateinit fields. A tap on the
 * last entry starts SetupDeviceActivity. A tap on a hub stores that hub's serial number in
 * MyQTools.state and swaps in BhubLockPairingFragment. The hubs list is the same object the
 * adapter shows, so a click position indexes straight into it.
 */
package com.veldetro.myq.features.setup.bhub

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.features.places.AddDeviceActivity
import com.veldetro.myq.features.setup.SetupBaseFragment
import com.veldetro.myq.features.setup.SetupDeviceActivity
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.MyQUtils
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.external.api.AnalyticsApi

/**
 * @class ChooseHubFragment
 * @brief Fragment view setup, logic for selecting a hub during new lock setup process
 * @ingroup Fragment
 */
class ChooseHubFragment : SetupBaseFragment() {

    private lateinit var rootView: View
    /**
     * Set in onCreate by casting the host, so the host must be an AddDeviceActivity or that cast
     * throws.
     */
    private var activity: AddDeviceActivity? = null
    /**
     * Rebuilt in place by buildHubList, so the adapter and onHubSelected both see the same entries
     * in the same order.
     */
    private val hubs = ArrayList<BhubLockInfo>()
    private var hubAdapter: ArrayAdapter<BhubLockInfo>? = null
    private val api: AnalyticsApi = ApiRegistry.trackerApi

    /**
     * Set only in onCreateView and only when arguments exist. Without newInstance, either
     * navigation reads an unset lateinit and throws.
     */
    private lateinit var selectedLockId: String
    private lateinit var selectedLockSerialNumber: String

    companion object {

        /**
         * @brief This creates a new instance of ChooseHubFragment
         * @return new object instance
         */
        fun newInstance(lockId: String, lockSerialNumber: String): ChooseHubFragment {
            val fragment = ChooseHubFragment()
            val args = Bundle(2)
            args.putString("lock_id", lockId)
            args.putString("lock_serial_number", lockSerialNumber)
            fragment.arguments = args
            return fragment
        }
    }

    override fun getAnalyticsScreen(): AnalyticsEvents.AnalyticsScreen? {
        return AnalyticsEvents.AnalyticsScreen.LOCK_SETUP_CHOOSE_HUB
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.activity = super.getActivity() as AddDeviceActivity?
    }

    private fun onHubSelected(view: AdapterView<*>, position: Int) {
        val item = view.getItemAtPosition(position)
        val selection = item.toString()
        // The new-hub entry is recognised by its display text, not by its position.
        if (getString(R.string.setup_new_hub) == selection) {
            navigateToSetupDevice()
        } else {
            api.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP, AnalyticsEvents.AnalyticsAction.CHOOSE_HUB)
            val serialNumber = this.hubs[position].serialNumber
            // The hub's serial number goes through shared state, while the pairing fragment is
            // handed only the lock id and serial number.
            MyQTools.state.first = serialNumber
            navigateToPairing()
        }
    }

    private fun navigateToSetupDevice() {
        val setupDeviceIntent = Intent(getActivity(), SetupDeviceActivity::class.java)
        setupDeviceIntent.putExtra("request_tag", "setup_get_started")
        // Always requests the "chub" device type for a newly set-up hub, and carries the lock
        // along so setup can link back to it.
        setupDeviceIntent.putExtra("device_type", "chub")
        setupDeviceIntent.putExtra("lock_serial_number", selectedLockSerialNumber)
        setupDeviceIntent.putExtra("lock_id", selectedLockId)
        startActivity(setupDeviceIntent)
    }

    private fun navigateToPairing() {
        changeFragment2(BhubLockPairingFragment.newInstance(selectedLockId, selectedLockSerialNumber), "bhub_lock_pairing")
    }

    private fun buildHubList(): ArrayList<BhubLockInfo> {
        val hubs = this.hubs
        // Clearing first keeps repeat calls from duplicating hubs.
        hubs.clear()

        val deviceApi = ApiRegistry.getDeviceApi()
        val localHubs = deviceApi.bleHubs
        for (device in localHubs) {
            // A hub with no name shows as an empty label, and its type is worked out from its
            // label.
            this.hubs.add(BhubLockInfo(device.name ?: "",
                    device.label, MyQUtils.getDeviceType(device.label)))
        }
        // The new-hub entry always goes last, so with two BLE hubs it sits at position 2.
        this.hubs.add(BhubLockInfo(getString(R.string.setup_new_hub), "", "chub"))

        return this.hubs
    }

    private fun setupListView() {
        // If the activity is null, no adapter is built and the list stays empty.
        hubAdapter = activity?.let { HubAdapter(it, buildHubList()) }
        rootView.findViewById<ListView>(ViewIds.listHubs)
                ?.adapter = hubAdapter

        rootView.findViewById<ListView>(ViewIds.listHubs)?.onItemClickListener = AdapterView.OnItemClickListener { parent, _, position, _ ->
            onHubSelected(parent, position)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        setCustomTitle(getString(R.string.select_device_title))
        setHomeUpButtonVisible(true)
        rootView = inflater.inflate(R.layout.setup_select_from_bhubs_list, container, false)
        setupListView()

        // Lock id and serial number passed in through newInstance
        val args = arguments
        // These run after setupListView, which is fine because the fields are only read later, on
        // a click.
        if (args != null) {
            selectedLockId = args.getString("lock_id", "")
            selectedLockSerialNumber = args.getString("lock_serial_number", "")
        }
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
