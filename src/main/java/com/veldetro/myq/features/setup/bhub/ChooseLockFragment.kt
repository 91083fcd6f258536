/*
 * Lists the unpaired locks plus a final "set up a new lock" entry, and routes the choice.
 * onCreateView inflates the shared device-list layout and retitles it. setupListView fills it from
 * buildLockList, and a tap goes either to SetupLockActivity or to BhubLockPairingFragment with the
 * chosen lock. The locks list is the adapter's own list, so click positions index straight into
 * it.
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
import android.widget.TextView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.features.places.AddDeviceActivity
import com.veldetro.myq.features.setup.SetupBaseFragment
import com.veldetro.myq.features.setup.lock.SetupLockActivity
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.data.model.devices.LockDevice
import myq.sdk.external.api.AnalyticsApi

class ChooseLockFragment : SetupBaseFragment() {

    private var lockAdapter: ArrayAdapter<LockInfo>? = null
    private var activity: AddDeviceActivity? = null
    private lateinit var rootView: View
    /**
     * Filled in place by buildLockList and wrapped by LockAdapter, so its indexes match the rows
     * on screen.
     */
    private val locks = ArrayList<LockInfo>()
    private val api: AnalyticsApi = ApiRegistry.trackerApi

    /**
     * @return the analytics screen for this fragment
     */
    override fun getAnalyticsScreen(): AnalyticsEvents.AnalyticsScreen? {
        return AnalyticsEvents.AnalyticsScreen.LOCK_SETUP_CHOOSE_LOCK
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast fails unless the host is an AddDeviceActivity; a null host leaves this null.
        this.activity = super.getActivity() as AddDeviceActivity?
    }

    /**
     * @brief Navigate to the fragment which handles interface for pairing and connection with a lock
     * @param lockId The id of the lock that is being selected
     */
    private fun navigateToLockPairing(lockId: String, lockSerialNumber: String) {
        changeFragment2(BhubLockPairingFragment.newInstance(lockId, lockSerialNumber), "bhub_lock_pairing")
    }

    /**
     * @brief Navigate to the activity which handles interface for new lock setup
     */
    private fun navigateToSetupNewLock() {
        startActivity(Intent(activity, SetupLockActivity::class.java))
    }

    /**
     * @brief List item selection action
     *
     */
    private fun onLockSelected(view: AdapterView<*>, position: Int) {
        // The setup tracker starts on every tap, whichever branch follows.
        api.lockSetupTracker.start()
        val item = view.getItemAtPosition(position)
        val selection = item.toString()
        // LockInfo.toString returns the name, so the new-lock entry is matched by its text.
        if (getString(R.string.setup_a_new_lock) == selection) {
            api.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP, AnalyticsEvents.AnalyticsAction.SETUP_A_NEW_LOCK)
            navigateToSetupNewLock()
        } else {
            api.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP, AnalyticsEvents.AnalyticsAction.CHOOSE_LOCK)
            // Safe to index, because only the last position holds the new-lock entry, and that
            // entry was handled above.
            val lockSelected = locks[position]
            navigateToLockPairing(lockSelected.lockId, lockSelected.serialNumber)
        }
    }

    /**
     * @brief Generate the list of lock(s)
     * @return list of lock(s)
     */
    private fun buildLockList(): ArrayList<LockInfo> {
        val locks = this.locks
        locks.clear()

        val deviceApi = ApiRegistry.getDeviceApi()
        // Each entry is cast to LockDevice, so any other device type here throws.
        val localLocks = deviceApi.unpairedLockDevices
        localLocks.forEach {
            val lock = it as LockDevice
            // The broadcast id fills lockId, the manufacturer fills type, and the owner id fills
            // the model slot that LockAdapter uses to pick an icon.
            this.locks.add(LockInfo(lock.name, lock.broadcastId, lock.serialNumber, lock.manufacturer, lock.ownerId))
        }
        // Gives only a name, so the id, serial and type stay empty strings.
        this.locks.add(LockInfo(getString(R.string.setup_a_new_lock)))
        return this.locks
    }

    private fun setupListView() {
        lockAdapter = activity?.let { LockAdapter(it, buildLockList()) }
        rootView.findViewById<ListView>(ViewIds.listDevices)?.adapter = lockAdapter
        rootView.findViewById<ListView>(ViewIds.listDevices)?.onItemClickListener = AdapterView.OnItemClickListener { parent, _, position, _ ->
            onLockSelected(parent, position)
        }

        // The layout is shared with other device lists, so its title is replaced and its
        // description hidden here.
        rootView.findViewById<TextView>(ViewIds.textListTitle)?.text = getString(R.string.choose_a_lock_to_connect)
        rootView.findViewById<TextView>(ViewIds.textListDescription)?.visibility = View.GONE
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        setCustomTitle(getString(R.string.choose))
        setHomeUpButtonVisible(false)

        this.rootView = inflater.inflate(R.layout.setup_select_from_device_list, container, false)
        // Show the action bar
        this.activity?.showActionBar(true)
        setupListView()

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
