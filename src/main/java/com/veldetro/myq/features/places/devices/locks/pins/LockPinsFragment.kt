/*
 * Shows the pins of one lock, found through the "lock_id" argument, and opens the add or edit
 * screen for them. onViewCreated looks up the lock device, builds the view model through
 * LockPinsViewModelFactory, and observes its pins, loading and error streams; all of this is
 * skipped when no device is found. onStart then either asks for a pin sync directly for a
 * connectable lock, or first runs the Bluetooth and location check and syncs only if it succeeds.
 * onDestroyView cancels any pending encrypted request and stops listening, but only if the view
 * model was created.
 */
package com.veldetro.myq.features.places.devices.locks.pins

import android.content.DialogInterface

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.bluetooth.framework.FailureReason
import com.veldetro.communication.bluetooth.AddDeviceFlow
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.BaseHeaderFragment
import com.veldetro.myq.features.places.AddDeviceActivity
import com.veldetro.myq.features.places.devices.locks.pins.upsert.LockPinEditFragment
import com.veldetro.myq.features.places.devices.locks.pins.upsert.LockPinUpsertFragment
import com.veldetro.myq.view.setVisibleIfTrue
import com.veldetro.network.framework.model.lockservice.Pin
import com.google.android.material.floatingactionbutton.FloatingActionButton
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen
import myq.sdk.data.model.devices.LockDevice
import myq.sdk.external.api.AnalyticsApi
import myq.sdk.external.api.DeviceApi

/**
 * Pin list fragment implementation
 */
class LockPinsFragment : BaseHeaderFragment() {

    /**
     * Both APIs are taken from the registry when the fragment object is constructed, before any
     * view exists.
     */
    private val deviceApi: DeviceApi = ApiRegistry.getDeviceApi()
    private val analyticsTracker: AnalyticsApi = ApiRegistry.trackerApi

    private lateinit var listViewModel: LockPinsViewModel
    /**
     * Set in onCreateView by casting the host, so this fragment must be hosted by
     * AddDeviceActivity or that cast throws.
     */
    private lateinit var activity: AddDeviceActivity

    // bluetooth and location checks for the lock
    private var bluetoothHelper: AddDeviceFlow? = null
    /**
     * Stays null when no device matches lockId as a serial; the view model, menu and Bluetooth
     * helper are then never set up.
     */
    private var lockDevice: LockDevice? = null
    /**
     * Assigned in onViewCreated and read later by onStart, openAddPin and openEditPin.
     */
    private lateinit var lockId: String
    private lateinit var adapter: LockPinsAdapter

    private fun observeViewModel() {
        // A null pin list is skipped, while loading is force-unwrapped, so a null loading value
        // would throw.
        listViewModel.pins.observe(viewLifecycleOwner, { value -> value?.let { onPinsChanged(it) } })
        listViewModel.loading.observe(viewLifecycleOwner, { value -> onLoadingChanged(value!!) })
        listViewModel.errorMessage.observe(viewLifecycleOwner, { value -> onErrorShown(value) })
    }

    /**
     * The whole list is replaced and every row is redrawn. The empty-state container is shown only
     * when the list is empty: zero pins shows it, three pins hides it.
     */
    private fun onPinsChanged(pins: List<Pin>) {
        adapter.lockPins = pins
        adapter.notifyDataSetChanged()

        val root = requireView()
        val noItemIndicator = root.findViewById<View>(ViewIds.lock_pins_empty_state_container)
        noItemIndicator.setVisibleIfTrue(pins.isEmpty())
    }

    private fun onLoadingChanged(loading: Boolean) {
        val root = requireView()
        val spinner = root.findViewById<ProgressBar>(ViewIds.lock_pins_progr_bar_loading)
        spinner.setVisibleIfTrue(loading)
    }

    /**
     * The raw message is only the analytics label; the dialog always shows the fixed "could not
     * load your pins" text.
     */
    private fun onErrorShown(errorMessage: String?) {
        analyticsTracker.logEventWithLabel(
            AnalyticsCategory.LOCK_PINS,
            AnalyticsAction.VIEW_PINS_ERROR_MODAL,
            errorMessage
        )

        activity.messageHelper.showPositiveDialogWithFormat(
            R.string.error,
            R.string.we_could_not_load_your_pins,
            R.string.OK,
        DialogInterface.OnClickListener { _, _ -> onErrorDismissed() })
    }

    // the error dismissed
    private fun onErrorDismissed() {
        analyticsTracker.logSimpleEvent(
            AnalyticsCategory.LOCK_PINS,
            AnalyticsAction.VIEW_PINS_ERROR_MODAL_OK
        )
    }

    /**
     * The add button sits inside the empty-state container, so it can only be reached while no
     * pins are listed; the menu add item runs the same openAddPin.
     */
    private fun setupAddButton() {
        val root = requireView()
        val noItemIndicator = root.findViewById<View>(ViewIds.lock_pins_empty_state_container)
        val button = noItemIndicator.findViewById<FloatingActionButton>(ViewIds.empty_state_fab_add)

        button.setOnClickListener { v -> onAddClicked(v) }
    }

    private fun onAddClicked(v: View) {
        openAddPin()
    }

    override fun getAnalyticsScreen(): AnalyticsScreen {
        return AnalyticsScreen.LOCK_VIEW_PINS_LIST
    }

    // open the add pin fragment
    private fun openAddPin() {
        analyticsTracker.logSimpleEvent(
            AnalyticsCategory.LOCK_PINS,
            AnalyticsAction.ADD_PIN
        )

        // The create and edit screens both get lockId, and separate tags tell the two transactions
        // apart.
        val fragment = LockPinUpsertFragment.newInstance(lockId)
        changeFragment2(fragment, "lock_pin_create")
    }

    // open the edit pin fragment
    private fun openEditPin(lockPin: Pin) {
        // The pin's name is sent as the content label of the selection event.
        analyticsTracker.logSelectContentEvent(
            AnalyticsCategory.LOCK_PINS,
            AnalyticsAction.PIN_SELECTED,
            null,
            lockPin.name,
            null
        )

        val fragment = LockPinEditFragment.newInstance(lockId, lockPin)
        changeFragment2(fragment, "lock_pin_edit")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The base view is created first, so the layout and action bar calls below act on it.
        val view = super.onCreateView(inflater, container, savedInstanceState)

        // view creation
        setContentLayout(R.layout.lock_pins_list_fragment)
        setActionBarVisible(true)
        setHomeUpButtonVisible(true)

        activity = getActivity() as AddDeviceActivity
        activity.setTitle(R.string.access_door_pins)

        return view
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)

        val recyclerView = v.findViewById<RecyclerView>(ViewIds.lock_pins_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context)
        // The adapter starts empty and is filled by onPinsChanged; a row tap opens the edit screen
        // and ignores the position.
        adapter = LockPinsAdapter(context, { _, lockPin -> openEditPin(lockPin) }, emptyList())
        recyclerView.adapter = adapter

        // A missing argument becomes an empty string, just as newInstance stores a null id.
        lockId = arguments?.getString("lock_id") ?: ""

        // The cast to a nullable type turns "no device" into null, but a found device of another
        // type would throw.
        lockDevice = deviceApi.findDeviceBySerial(lockId) as LockDevice?
        lockDevice?.let { device ->
            listViewModel = ViewModelProviders.of(
                this, LockPinsViewModelFactory(lockId, device.serialNumber, device.broadcastId)
            ).get(LockPinsViewModel::class.java)

            // This runs after the view model exists, because the button and the observers both
            // reach listViewModel.
            setupAddButton()
            observeViewModel()

            // The options menu is turned on only for a found lock, so the add menu item appears
            // only then.
            setHasOptionsMenu(true)

            // The view model is registered as a command listener here, before onStart asks for any
            // sync, so the sync results reach its onComplete.
            listViewModel.startListening()

            // The helper is only created here; without a device it stays null, and the safe call
            // in onStart then skips the check.
            bluetoothHelper =
                AddDeviceFlow(activity, lockDevice!!, R.string.location_must_be_on_lock_pins)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The guard is needed because listViewModel is only assigned when a device was found.
        if (this::listViewModel.isInitialized) {
            // Any pending encrypted request is cancelled with the user-cancelled reason code
            // before the listener is removed.
            listViewModel.deletePin(FailureReason.REASON_ENCRYPTED_COMMAND_USER_CANCELLED.value())
            listViewModel.stopListening()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.menu_item_add) {
            openAddPin()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

        // Clearing first keeps the add item from appearing twice each time the menu is prepared.
        menu.clear()

        val inflater = activity.menuInflater
        inflater.inflate(R.menu.menu_add, menu)
    }

    override fun onStart() {
        super.onStart()

        // The device is looked up again on every start, so a change in whether it can connect is
        // picked up.
        val lockDevice2 = deviceApi.findDeviceBySerial(lockId) as LockDevice?

        // check if lock device is not connectable
        if (lockDevice2 == null || !lockDevice2.isConnectable()) {
            bluetoothHelper?.checkBluetoothAndLocation(true, true, 0) { result -> onLockStatusLoaded(result) }
        } else {
            // A connectable lock syncs directly with showError true, while the path through
            // onLockStatusLoaded passes false.
            listViewModel.refreshPins(true)
        }
    }

    // once the bluetooth check is done, hide the spinner and refresh the pins on success
    private fun onLockStatusLoaded(success: Boolean) {
        val root = requireView()
        val spinner = root.findViewById<ProgressBar>(ViewIds.lock_pins_progr_bar_loading)
        // The spinner is hidden whatever the check returned; on success, refreshPins sets loading
        // to true again.
        spinner.setVisibleIfTrue(false)

        if (success) {
            listViewModel.refreshPins(false)
        }
    }

    companion object Factory {
        /**
         * creates a new lock pins fragment
         */
        fun newInstance(lockId: String?): LockPinsFragment {
            val fragment = LockPinsFragment()
            val args = Bundle()
            // A null id is stored as an empty string, so onViewCreated always reads a string.
            args.putString("lock_id", lockId ?: "")
            fragment.arguments = args
            return fragment
        }
    }
}
