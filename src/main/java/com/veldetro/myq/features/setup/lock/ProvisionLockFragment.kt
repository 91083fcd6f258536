/*
 * Runs the step that adds a discovered lock to the account and handles how it ends. onCreate
 * copies the lock's identifiers from the parent SetupLockActivity and starts observing
 * LockSetupViewModel. onResume shows progress, registers listeners and starts the add; onPause
 * cancels the add and unregisters. A true result resets the pairing counter, reports success and
 * opens AddDeviceActivity. A false result reports failure and uses the attempt count to choose an
 * error screen or a switch to startLockitronSetup. The Bluetooth and location signals hide
 * progress and ask the activity for the matching dialog.
 */
package com.veldetro.myq.features.setup.lock

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.features.places.AddDeviceActivity
import com.veldetro.myq.features.setup.SetupBaseFragment
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen
import myq.sdk.internal.api.tracker.analytics.DeviceAnalyticsTracker
import myq.sdk.internal.api.tracker.other.LockTracker

/**
 * Waiting for the lock to add to the account.
 */
class ProvisionLockFragment : SetupBaseFragment() {
    /**
     * Assigned in onCreateView. Before that, setProgressVisible does nothing.
     */
    private var progressView: View? = null
    private var lockId: String = ""
    private var lockName: String = ""
    private var lockModel: String = ""
    private var serialNumber: String = ""
    private var activity: SetupLockActivity? = null
    val views: MutableMap<Int, View> = mutableMapOf()

    override fun getAnalyticsScreen(): AnalyticsScreen
        = AnalyticsScreen.LOCK_SETUP_ADDING_LOCK

    /**
     * Used only for the generic device error. reportAddFailure declares a local tracker with the
     * same name, so it reaches this one through this.tracker.
     */
    private val tracker: DeviceAnalyticsTracker = ApiRegistry.trackerApi.deviceAnalyticsTracker

    // Get reference to ViewModel
    private val viewModel: LockSetupViewModel by lazy {
        // Runs once, on the first access to viewModel, and captures the four fields as they stand
        // at that moment. The first access is observeViewModel at the end of onCreate, so the
        // fields must be assigned before that call.
        val viewModelFactory = LockSetupViewModelFactory(
            serialNumber, lockId, lockName, lockModel
        )
        ViewModelProviders.of(this, viewModelFactory)
            .get(LockSetupViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Get the parent activity
        activity = getActivity() as SetupLockActivity?

        // Get the parameters from the activity
        lockId = activity?.getBroadcastId() ?: ""
        // Each value falls back to an empty string when the activity or the value is missing.
        // Those strings then reach the factory and the success intent.
        lockName = activity?.getLockAddress() ?: ""
        lockModel = activity?.inputSerialNumber ?: ""
        serialNumber = activity?.getSelectedSerialNumber() ?: ""

        // Observe the ViewModel
        observeViewModel()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setTitleResource(R.string.adding)
        setHomeUpButtonVisible(false)
        val view: View = inflater.inflate(R.layout.setup_lock_provision_device, container, false)
        progressView = view.findViewById<View>(ViewIds.progressLayout)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }

    fun clearViews() {
        views.clear()
    }

    // Observe the add result and the error states of the ViewModel
    private fun observeViewModel() {
        // Observes with the fragment as lifecycle owner, so the callbacks run only while it is at
        // least started.
        viewModel.verificationResult.observe(this) { value -> onAddResultChanged(value) }
        viewModel.bluetoothOff.observe(this) { value -> onBluetoothOff(value) }
        viewModel.locationDisabled.observe(this) { value -> onLocationOff(value) }
        viewModel.bluetoothUnsupported.observe(this) { value -> onErrorDismissed(value) }
    }

    private fun onAddResultChanged(success: Boolean?) {
        // A null result is ignored. Only true or false leads to success or failure handling.
        if (success == true) {
            onProvisionSuccess()
        } else if (success == false) {
            handleAddFailure()
        }
    }

    /**
     * The value is ignored: any emission counts as Bluetooth being off.
     */
    private fun onBluetoothOff(isEnabled: Boolean?) {
        setProgressVisible(false)
        activity?.showBluetoothDisabledDialog(R.string.bluetooth_must_be_on)
    }

    private fun onLocationOff(isEnabled: Boolean?) {
        setProgressVisible(false)
        activity?.showLocationPermissionDialog(R.string.location_must_be_on_setup)
    }

    private fun onErrorDismissed(isOn: Boolean?) {
        setProgressVisible(false)

        activity?.showBluetoothNotSupported()
    }

    private fun setProgressVisible(isVisible: Boolean) {
        // INVISIBLE hides the progress view but keeps its space in the layout.
        progressView?.setVisibility(if (isVisible) View.VISIBLE else View.INVISIBLE)
    }

    private fun showAddError() {
        val subText = R.string.looks_like_we_could_not_add
        activity?.showLockError(R.string.Sorry, subText)
    }

    private fun handleAddFailure() {
        viewModel.unregisterListeners()

        reportAddFailure()
        activity?.let { activity ->
            activity.incrementPairingAttempts()

            // The counter is incremented just above, so if it was 0 before this failure it reads 1
            // here and an error screen is shown. The next failure reads 2 and hands off to
            // startLockitronSetup instead.
            if (activity.getPairingAttempts() <= 1) {

                // Check the lock type and determine the screen/fragment to show
                val type = activity.lockType
                // YALE_DEADBOLT and YALE_LEVER get DiscoveryErrorFragment through showAddingError.
                // Every other type, LOCKITRON included, gets the activity's showLockError.
                if (type == LockType.YALE_DEADBOLT || type == LockType.YALE_LEVER) {
                    showAddingError()
                } else {
                    showAddError()
                }
            } else {
                activity.startLockitronSetup()
            }
        }
    }

    private fun onProvisionSuccess() {
        // Resets the counter so that a later failure is again treated as the first attempt.
        activity?.resetPairingAttempts()

        // Report success details
        reportLockSetup()

        navigateToComplete()
    }

    private fun navigateToComplete() {
        // Open AddDeviceActivity on the local lock setup complete screen
        val intent = Intent(activity, AddDeviceActivity::class.java)
        // AddDeviceActivity reads these keys to open its "local_lock_setup_complete" screen for
        // this lock.
        intent.putExtra("target_fragment", "local_lock_setup_complete")
        intent.putExtra("lock_id", lockId)
        intent.putExtra("lock_serial_number", serialNumber)
        this.startActivity(intent)
        // Finishes the host, so going back from AddDeviceActivity does not return to the adding
        // screen.
        baseActivity.finish()

        // set animation
        baseActivity.overridePendingTransition(
            R.anim.slide_in_right,
            R.anim.slide_out_left
        )
    }

    override fun onResume() {
        super.onResume()
        // show progress
        setProgressVisible(true)

        // register listeners
        viewModel.registerListeners()
        // Starts the add on every resume. Returning from a dialog or from the background therefore
        // begins a new attempt after onPause cancelled the previous one.
        viewModel.addLockToAccount()
    }

    override fun onPause() {
        super.onPause()
        viewModel.registerBackgroundCheck()

        viewModel.cancelAddOperation()
        viewModel.unregisterListeners()
    }

    private fun showAddingError() {
        // Swaps in the error fragment under its own tag. Its retry pops the back stack.
        replaceFragment2(DiscoveryErrorFragment(), "setup_yale_lock_adding_error")
    }

    /**
     * Sends nothing when the activity or its lockType is null, or for any type outside the three
     * listed.
     */
    private fun reportLockSetup() {
        // Track SUCCESS
        val tracker = ApiRegistry.trackerApi.lockSetupTracker

        // Get the lock type from the parent activity
        val lockType = activity?.lockType ?: return
        when (lockType) {
            // LOCKITRON has no style value, so null goes in the second slot.
            LockType.LOCKITRON -> tracker.trackLockAddedLocally(LockTracker.LockType.LOCKITRON.value, null)
            LockType.YALE_DEADBOLT -> tracker.trackLockAddedLocally(
                LockTracker.LockType.YALE.value,
                LockTracker.LockType.DEADBOLT.value
            )

            LockType.YALE_LEVER -> tracker.trackLockAddedLocally(
                LockTracker.LockType.YALE.value,
                LockTracker.LockType.LEVER.value
            )

            else -> {}
        }
    }

    /**
     * Always sends the generic device error first, even when the lock type is unknown. The
     * per-type event then goes through the local lockSetupTracker.
     */
    private fun reportAddFailure() {
        // Track FAILURE
        val tracker = ApiRegistry.trackerApi.lockSetupTracker

        // report error
        val errorDto = DeviceAnalyticsTracker.DeviceErrorAnalyticsDto(
            "locks", LockTracker.LockError.UNABLE_TO_ADD_LOCK.value
        )
        this.tracker.trackDeviceError(errorDto)

        // Get the lock type from the parent activity
        val lockType = activity?.lockType ?: return

        when (lockType) {
            LockType.LOCKITRON -> {
                tracker.trackUnableToAddLock(LockTracker.LockType.LOCKITRON.value, null)
            }

            LockType.YALE_DEADBOLT -> tracker.trackUnableToAddLock(
                LockTracker.LockType.YALE.value,
                LockTracker.LockType.DEADBOLT.value
            )

            LockType.YALE_LEVER -> tracker.trackUnableToAddLock(
                LockTracker.LockType.YALE.value,
                LockTracker.LockType.LEVER.value
            )

            else -> {}
        }
    }
}
