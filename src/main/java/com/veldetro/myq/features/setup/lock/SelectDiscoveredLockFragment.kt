/*
 * Lists locks found over Bluetooth during lock setup and moves the user on once one is picked.
 * onResume asks for Bluetooth access, clears the list and starts a scan through
 * SetupLockViewModel, and onPause stops it. Each lock the view model emits goes into
 * discoveredLocks. With Yale auto-discovery every new lock is shown with a shortened label;
 * otherwise only the lock that matches the printed serial number from the arguments is kept, and
 * the scan then stops. A timeout with nothing found, or a tap on the add-other-device text, counts
 * a failed attempt on SetupLockActivity and shows an error screen, or calls startLockitronSetup
 * once the limit is passed.
 */
package com.veldetro.myq.features.setup.lock

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.bluetooth.utils.BluetoothUtils
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.features.setup.SetupBaseFragment
import com.veldetro.myq.features.setup.lock.LockType.LOCKITRON
import com.veldetro.myq.features.setup.lock.LockType.YALE_DEADBOLT
import com.veldetro.myq.features.setup.lock.LockType.YALE_LEVER
import com.veldetro.myq.model.SelectionOption
import com.veldetro.myq.view.ViewUtils
import com.veldetro.utility.helpers.Logger
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen
import myq.sdk.internal.api.tracker.analytics.DeviceAnalyticsTracker
import myq.sdk.internal.api.tracker.other.LockTracker

class SelectDiscoveredLockFragment : SetupBaseFragment() {

    /**
     * Backing list for the adapter, which holds this same instance, so each add or clear here must
     * be followed by notifyDataSetChanged. Its indexes match the ListView rows, and the footer
     * spinner sits at index size.
     */
    private val discoveredLocks: MutableList<SelectionOption> = ArrayList<SelectionOption>()
    private lateinit var rootView: View
    private lateinit var footerSpinner: View
    /**
     * Set in onCreate by casting the host activity, so every use goes through a null-safe call.
     */
    private var setupActivity: SetupLockActivity? = null
    private var adapter: ArrayAdapter<SelectionOption?>? = null
    /**
     * Stays empty unless the arguments carry a serial. While it is empty, matchesPrintedSerial
     * rejects every lock.
     */
    private var printedSerialNumber: String = ""
    private val api = ApiRegistry.trackerApi
    private val mcdpTracker = api.deviceAnalyticsTracker
    /**
     * Scoped to this fragment and created on first use, which is in observeViewModel or in the
     * first scan request.
     */
    private val viewModel by lazy { ViewModelProviders.of(this).get(SetupLockViewModel::class.java) }

    /**
     * Cleared in onDestroyView so no entries outlive the view hierarchy.
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap<Int, View>()
    fun clearViewCache() {
        viewCache.clear()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupActivity = getActivity() as SetupLockActivity?
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.setup_select_discovered_lock, container, false)

        setupActivity?.showActionBar(true)
        // Built only when the activity is present. It shares discoveredLocks rather than copying
        // it.
        adapter = setupActivity?.let { LockTypeAdapter(it, setupActivity?.lockType, discoveredLocks) }
        rootView.findViewById<ListView>(ViewIds.discoveredLocksList).setAdapter(adapter)
        // A tap on the footer spinner also arrives here, with position equal to
        // discoveredLocks.size. selectLock ignores that position.
        rootView.findViewById<ListView>(ViewIds.discoveredLocksList).setOnItemClickListener { parent, view, position, id ->
            selectLock(position)
        }

        footerSpinner = inflater.inflate(R.layout.setup_lock_progress_spinner, container, false)
        // Shown while a scan runs and hidden by hideFooterSpinner on a match, a timeout or any
        // Bluetooth or location error.
        rootView.findViewById<ListView>(ViewIds.discoveredLocksList).addFooterView(footerSpinner)

        // Saves a reference to the serial number passed in the arguments.
        // This will be used to match the locks found by the scan
        arguments?.let {
            // The key must match the one written by newInstance.
            it.getString("printedSerialNumber")?.let { serialNumber ->
                printedSerialNumber = serialNumber
                Logger.debugMessage("User's printed serial number=$serialNumber")
            }
        }

        // get custom text for this screen
        configureViews()

        // Observers use viewLifecycleOwner, so they detach when the view is destroyed and are
        // added again when it is recreated.
        observeViewModel()

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    private fun observeViewModel() {
        // Each emission carries one lock. Yale auto-discovery decides which path handles it, and a
        // null value is dropped.
        viewModel.discoveredLocks.observe(viewLifecycleOwner) {
            it?.let {
                if (isYaleLockSelected()) {
                    addDiscoveredLock(it)
                } else {
                    addMatchedLock(it)
                }
            }
        }

        // A timeout with an empty list counts as a failed discovery. With Yale and at least one
        // lock, the title changes to Discovered. In matching mode a match has already stopped the
        // scan, so only an unmatched scan ends here.
        viewModel.bluetoothScanTimeout.observe(viewLifecycleOwner) {
            hideFooterSpinner()
            viewModel.stopScan()
            if (discoveredLocks.isEmpty()) {
                showAddOtherDevice()
            } else if (isYaleLockSelected()) {
                setCustomTitle(getString(R.string.Discovered))
            }
        }

        viewModel.bluetoothOff.observe(viewLifecycleOwner) {
            hideFooterSpinner()
            // Logs the Bluetooth modal event before the dialog is shown.
            api.logSimpleEvent(AnalyticsCategory.DEVICE_SETUP, AnalyticsAction.BLUETOOTH_PERMISSION_MODAL)

            setupActivity?.showBluetoothDisabledDialog(R.string.bluetooth_must_be_on)
        }

        viewModel.locationOff.observe(viewLifecycleOwner) {
            hideFooterSpinner()
            setupActivity?.showLocationPermissionDialog(R.string.location_must_be_on_setup)
        }

        viewModel.bluetoothNotSupported.observe(viewLifecycleOwner) {
            hideFooterSpinner()
            setupActivity?.showBluetoothNotSupported()
        }
    }

    /**
     * Duplicates are checked before the label is changed. The value is replaced by "MyQ - " plus
     * its last three characters, so "ABCD12345" becomes "MyQ - 345". The scan keeps running, so
     * more locks can appear.
     */
    private fun addDiscoveredLock(lock: SelectionOption) {
        if (!discoveredLocks.contains(lock)) {
            rootView.findViewById<TextView>(ViewIds.discoveredLocksTitle).text = getString(R.string.these_locks_were_discovered)
            val serialNumber = lock.value
            lock.value = "MyQ - " + serialNumber?.takeLast(3)

            discoveredLocks.add(lock)
            adapter?.notifyDataSetChanged()

            reportLockDiscovered(lock)
        }
    }

    /**
     * Adds a newly discovered lock to our list in the view.  The lock is only added once its
     * printed serial number matches `printedSerialNumber`.
     */
    private fun addMatchedLock(lock: SelectionOption) {
        // The first lock that matches hides the spinner and stops the scan, which also removes the
        // listener. No further locks arrive after that.
        if (!discoveredLocks.contains(lock) && matchesPrintedSerial(lock)) {
            hideFooterSpinner()
            discoveredLocks.add(lock)
            adapter?.notifyDataSetChanged()
            setCustomTitle(getString(R.string.Discovered))
            viewModel.stopScan()
            reportLockDiscovered(lock)
        }
    }

    /**
     * Spaces are removed from the lock value, then it is checked case-insensitively for the
     * printed serial. For example, "ab 12 cd" becomes "ab12cd", which contains "12CD". The empty
     * check matters because every string contains "", so without it any lock would match.
     */
    private fun matchesPrintedSerial(lock: SelectionOption): Boolean {
        return lock.value.trim().replace(" ", "").let {
            TextUtils.isEmpty(printedSerialNumber).not() && it.contains(printedSerialNumber, ignoreCase = true)
        }
    }

    /**
     * The result is passed to startScan as the scan type. Any type other than the two Yale types,
     * including null, maps to the lockitron string.
     */
    private fun getLockTypeName() = when (setupActivity?.lockType) {
        YALE_DEADBOLT, YALE_LEVER -> getString(R.string.yale)
        else -> getString(R.string.lockitron)
    }

    private fun hideFooterSpinner() {
        footerSpinner.visibility = View.GONE
    }

    private fun configureViews() {
        (rootView.findViewById<TextView>(ViewIds.text_add_other_device)).text = ViewUtils.capitalizeWords(setupActivity, R.string.dont_see_device)
        (rootView.findViewById<TextView>(ViewIds.text_add_other_device)).setOnClickListener(this)

        // The title starts as Discovering and is set to Discovered when a match is found or a Yale
        // scan times out.
        setupActivity?.setCustomTitle(getString(R.string.Discovering))
        (rootView.findViewById<TextView>(ViewIds.discoveredLocksTitle)).text = ""
    }

    /**
     * True only when the feature flag is on and the lock type is Yale. Otherwise even Yale locks
     * go through serial matching.
     */
    private fun isYaleLockSelected(): Boolean {
        if (MyQTools.features.isYaleLockAutoDiscoveryEnabled()) {
            return setupActivity?.lockType == YALE_DEADBOLT || setupActivity?.lockType == YALE_LEVER
        }
        return false
    }

    /**
     * Receives clicks because configureViews registers this fragment on the add-other-device text.
     * Other view ids do nothing.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.text_add_other_device -> showAddOtherDevice()
            else -> {
            }
        }
    }

    private fun selectLock(position: Int) {
        // Rejects the footer row, whose position equals the list size.
        if (position < discoveredLocks.size) {
            val lockId = discoveredLocks[position].key
            val serialNumber = discoveredLocks[position].displayName
            val lockAddress = discoveredLocks[position].description
            setupActivity?.let { act ->
                act.resetSerialAttempts()
                act.setSelectedLock(lockId, serialNumber, lockAddress)
                api.logScreenView(act, AnalyticsScreen.LOCK_SETUP_DISCOVERED.value, SelectDiscoveredLockFragment::class.java.simpleName)
            }
            api.logSimpleEvent(AnalyticsCategory.DEVICE_SETUP, AnalyticsAction.SELECT_LOCK)
            // Yale locks go to naming next, and every other type goes to install help.
            when (setupActivity?.lockType) {
                YALE_DEADBOLT, YALE_LEVER -> showNameSelector()
                else -> showInstallHelp() // LOCKITRON
            }
        }
    }

    /**
     * Requests a Bluetooth scan for locks.
     */
    private fun requestBluetoothScan() {
        // The block runs only once Bluetooth access is granted. Because onResume calls this each
        // time, returning to the screen clears the list and rescans.
        getBaseActivity().ensureBluetoothFullGranted {
            showFooterSpinner()

            discoveredLocks.clear()
            adapter?.notifyDataSetChanged()
            val ble = BluetoothUtils.isBleSupported(getActivity()?.getApplication())

            // Without BLE support no scan starts, and the result counts as a failed discovery.
            if (!viewModel.startScan(getLockTypeName(), ble)) {
                showAddOtherDevice()
            }
        }
    }

    private fun showDiscoveryError() {
        setupActivity?.showLockError(R.string.Sorry, R.string.looks_like_we_could_not_discover)
    }

    private fun showAddOtherDevice() {
        // The attempt count lives on the activity, so it survives recreating this fragment. Each
        // call also reports a failure. With Yale the limit is 2, so the first two failures show
        // the error screen and the third calls startLockitronSetup. Otherwise the second failure
        // already calls it.
        setupActivity?.let { setupActivity ->
            setupActivity.incrementSerialAttempts()
            reportDiscoveryFailure()
            val maxAttempts = if (isYaleLockSelected()) 2 else 1
            if (setupActivity.serialAttempts <= maxAttempts) {
                when (this.setupActivity?.lockType) {
                    YALE_DEADBOLT, YALE_LEVER -> showYaleDiscoveringError()
                    else -> showDiscoveryError() // LOCKITRON
                }
            } else {
                setupActivity.startLockitronSetup()
            }
        }
    }

    private fun showInstallHelp() {
        changeFragment2(InstallHelpFragment(), "setup_lock_install_help")
    }

    private fun showNameSelector() {
        changeFragment2(SelectLockNameFragment(), "setup_lock_name_selector")
    }

    private fun showFooterSpinner() {
        footerSpinner.visibility = View.VISIBLE
    }

    private fun showYaleDiscoveringError() {
        if (MyQTools.features.isYaleLockAutoDiscoveryEnabled()) {
            // Both branches show the same error fragment. Only the transaction helper changes with
            // the feature flag.
            changeFragment2(DiscoveryErrorFragment2(), "setup_yale_lock_discovering_error")
        } else {
            replaceFragment2(DiscoveryErrorFragment2(), "setup_yale_lock_discovering_error")
        }
    }

    override fun onPause() {
        super.onPause()
        // Stopping also removes the listener, so no device events reach the view model while
        // paused.
        viewModel.stopScan()
    }

    override fun onResume() {
        super.onResume()

        requestBluetoothScan()
    }

    /**
     * A null or other lock type reports nothing.
     */
    private fun reportLockDiscovered(lock: SelectionOption) {
        val lockTracker = api.lockSetupTracker
        when (setupActivity?.lockType) {
            YALE_DEADBOLT -> lockTracker.trackLockDiscovered(lock.displayName, LockTracker.LockType.YALE.value,
                LockTracker.LockType.DEADBOLT.value)
            YALE_LEVER -> lockTracker.trackLockDiscovered(lock.displayName, LockTracker.LockType.YALE.value,
                LockTracker.LockType.LEVER.value)
            LOCKITRON -> lockTracker.trackLockDiscovered(lock.displayName, LockTracker.LockType.LOCKITRON.value, null)
            else -> {}
        }
    }

    private fun reportDiscoveryFailure() {
        val lockTracker = api.lockSetupTracker
        // This device error is sent for every failure, whatever the lock type. The per-type
        // tracker call follows it.
        mcdpTracker.trackDeviceError(DeviceAnalyticsTracker.DeviceErrorAnalyticsDto(
            "locks",
            LockTracker.LockError.UNABLE_TO_DISCOVER_LOCK.value)
        )

        when (setupActivity?.lockType) {
            YALE_DEADBOLT -> lockTracker.trackUnableToDiscoverLock(LockTracker.LockType.YALE.value,
                LockTracker.LockType.DEADBOLT.value)
            YALE_LEVER -> lockTracker.trackUnableToDiscoverLock(LockTracker.LockType.YALE.value,
                LockTracker.LockType.LEVER.value)
            LOCKITRON -> lockTracker.trackUnableToDiscoverLock(LockTracker.LockType.LOCKITRON.value, null)
            else -> {}
        }
    }

    override fun getAnalyticsScreen() = AnalyticsScreen.LOCK_SETUP_DISCOVERING_LOCK

    companion object {
        /**
         * The argument key must match the one read in onCreateView.
         */
        fun newInstance(printedSerialNumber: String): SelectDiscoveredLockFragment {
            val fragment = SelectDiscoveredLockFragment()

            val args = Bundle()
            args.putString("printedSerialNumber", printedSerialNumber)
            fragment.setArguments(args)

            return fragment
        }
    }
}
