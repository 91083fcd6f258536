/*
 * Lets the user pick the lock's handedness with two radio buttons and writes the choice to the
 * lock. onCreate resolves the id in MyQTools.state.second to a LockDevice and builds a
 * fragment-scoped LockDirectionViewModel; if no lock is found, onViewCreated navigates back. A
 * click passes a same-value check and a network check, then goes through applyDirection.
 * Connectable locks call saveLockSettings before the Bluetooth send, while other locks send over
 * Bluetooth directly. The Bluetooth result either stores the direction or restores the previous
 * radio selection. LiveData from the view model drive progress dialogs, the handle images and the
 * failure exit.
 */
package com.veldetro.myq.features.places.devices.locks

import myq.sdk.data.model.devices.property.isLock
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.lifecycle.ViewModelProviders
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.bluetooth.framework.FailureReason
import com.veldetro.communication.bluetooth.AddDeviceFlow
import com.veldetro.communication.bluetooth.BluetoothCommand
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.features.places.AddDeviceActivity
import com.veldetro.myq.features.places.devices.LockSettingsData
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.communication.common.api.devices.DeviceLockApi
import myq.sdk.common.misc.helpers.NetworkHelper
import myq.sdk.data.model.Device2
import myq.sdk.data.model.devices.DeviceCodes
import myq.sdk.data.model.devices.LockDevice
import myq.sdk.data.model.devices.property.DeviceProperties

class LockHandednessFragment : BaseFragment() {
    private var deviceId: String? = null
    private var device: LockDevice? = null
    private var viewModel: LockDirectionViewModel? = null
    /**
     * Shadows Fragment's activity property and is only set in onCreateView, so it is null before
     * the view exists.
     */
    private var activity: AddDeviceActivity? = null
    /**
     * Created at the end of onViewCreated. Until then, sendViaBluetooth does nothing because of
     * the safe call.
     */
    private var bluetoothOperation: AddDeviceFlow? = null

    /**
     * Built once as fields, so the same listener instances are attached each time setupListeners
     * runs.
     */
    private val lockClickListener: View.OnClickListener = View.OnClickListener { onLockClicked(it) }
    private val unlockClickListener: View.OnClickListener = View.OnClickListener { onUnlockClicked(it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The device id comes from the shared MyQTools.state pair, not from fragment arguments.
        deviceId = MyQTools.state.second
        deviceId?.let {
            val discovered = Device2.findById(it)
            if (discovered != null && discovered.isLock) {
                val lock = discovered as LockDevice
                device = lock
                // Scoped to this fragment through a factory that receives the lock, so it is
                // separate from the activity-scoped LockViewModel used by the battery screens.
                viewModel = ViewModelProviders.of(this, LockViewModelFactory(lock)).get(LockDirectionViewModel::class.java)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_lock_handedness_selection, container, false)
        // An unsafe cast to a nullable type: a null activity stays null, but a host of any other
        // type throws.
        activity = getActivity() as AddDeviceActivity?
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val lock = device
        // Without a resolved lock, no listeners, observers or Bluetooth flow are set up and the
        // screen backs out.
        if (lock != null) {
            setActionBarVisible(true)
            setHomeUpButtonVisible(true)
            applyInitialState()
            setupListeners()
            observeLiveData()
            setTitleResource(R.string.lock_settings)
            activity?.let { act -> bluetoothOperation = AddDeviceFlow(act, lock, R.string.location_must_be_on_lock_settings) }
        } else {
            activity?.onBackPressed()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregisters the listener, then reports a user-cancelled reason through sendCommand, in
        // that order, whenever the view is torn down.
        viewModel?.unregisterListener()
        viewModel?.sendCommand(FailureReason.REASON_ENCRYPTED_COMMAND_USER_CANCELLED.value())
        // Drops cached views so a recreated view hierarchy is looked up afresh instead of reusing
        // detached views.
        clearViews()
    }

    private fun applyInitialState() {
        activity?.setTitle(R.string.lock_orientation)
        device?.let { showHandleImages(it) }
    }

    private fun setupListeners() {
        (findViewByCached(ViewIds.radio_button_left) as RadioButton?)?.setOnClickListener(lockClickListener)
        (findViewByCached(ViewIds.radio_button_right) as RadioButton?)?.setOnClickListener(unlockClickListener)
        // Paired with unregisterListener in onDestroyView.
        viewModel?.registerListener()
    }

    private fun observeLiveData() {
        viewModel?.let {
            // Observers are bound to viewLifecycleOwner so they stop with the view. The refresh,
            // busy-flag and device events all dismiss dialogs, and the device event also redraws
            // the handle images.
            it.refreshEvent.observe(viewLifecycleOwner) { onHideProgress(it) }
            it.saveStateLive.observe(viewLifecycleOwner) { onProgressMessage(it) }
            it.deviceLive.observe(viewLifecycleOwner) { onDeviceUpdated(it) }
            it.flagLive.observe(viewLifecycleOwner) { onBusyChanged(it) }
            it.actionLive.observe(viewLifecycleOwner) { onBluetoothState(it) }
        }
    }

    private fun onHideProgress(v: Void?) = hideProgress()

    private fun onProgressMessage(data: LockSettingsData?) = data?.let { showProgressMessage(it) } ?: Unit

    private fun onDeviceUpdated(lock: LockDevice?) {
        hideProgress()
        showHandleImages(lock)
    }

    private fun onBusyChanged(busy: Boolean?) = hideProgress()

    /**
     * Any emitted command, whatever its value, ends in exitAfterFailure.
     */
    private fun onBluetoothState(command: BluetoothCommand?) = exitAfterFailure()

    private fun onLockClicked(view: View) {
        val act = activity ?: return
        // If the stored label already equals the target's string form, the click returns early, so
        // tapping the already-checked button sends nothing.
        val currentDirection = viewModel?.getLabelDirection(deviceId)
        val target = DeviceCodes.LockDirection.COUNTER_CLOCKWISE_LOCKED
        if (currentDirection == target.toString()) {
            return
        }
        // When the network check fails, nothing is sent and the radio is left as the user tapped
        // it.
        if (!NetworkHelper.getInstance().checkNetworkAndPrompt(act, true)) {
            return
        }
        applyDirection(target)
    }

    private fun onUnlockClicked(view: View) {
        val act = activity ?: return
        val currentDirection = viewModel?.getLabelDirection(deviceId)
        // Mirrors onLockClicked for the right-hand button, with the unlocked direction as the
        // target.
        val target = DeviceCodes.LockDirection.COUNTER_CLOCKWISE_UNLOCKED
        if (currentDirection == target.toString()) {
            return
        }
        if (!NetworkHelper.getInstance().checkNetworkAndPrompt(act, true)) {
            return
        }
        applyDirection(target)
    }

    // Connectable locks go through saveLockSettings first; the direction is sent over Bluetooth on success.
    private fun applyDirection(selection: DeviceCodes.LockDirection) {
        // A null device makes this false, so that case takes the direct Bluetooth path.
        if (device?.isConnectable() == true) {
            viewModel?.saveLockSettings(object : DeviceLockApi.ResultCallback {
                override fun onResult(success: Boolean, message: String?) {
                    if (success) {
                        retrySend(selection)
                    } else {
                        // A failed save never reaches Bluetooth and exits through the common
                        // failure path.
                        onDirectionSaveFailed()
                    }
                }
            })
        } else {
            sendViaBluetooth(selection)
        }
    }

    private fun sendViaBluetooth(direction: DeviceCodes.LockDirection) {
        // The callback passes the Bluetooth outcome as a boolean, and the chosen direction is
        // carried along to onBluetoothResult.
        bluetoothOperation?.checkBluetoothAndLocation(true, true, R.string.Saving) { onBluetoothResult(direction, it) }
    }

    private fun retrySend(direction: DeviceCodes.LockDirection) {
        sendViaBluetooth(direction)
    }

    private fun onBluetoothResult(direction: DeviceCodes.LockDirection, isReturnSuccess: Boolean) {
        if (isReturnSuccess) {
            viewModel?.setLockedDirection(direction)
        } else {
            // On failure, the radio is reset from the stored label, which undoes the user's tap.
            reloadDirection()
        }
    }

    private fun reloadDirection() {
        viewModel?.let { selectRadio(it.getLabelDirection(deviceId)) }
    }

    private fun onDirectionSaveFailed() = exitAfterFailure()

    private fun exitAfterFailure() {
        // Order matters: dialogs are dismissed, the radio selection is restored, and only then is
        // the connection error shown.
        hideProgress()
        reloadDirection()
        activity?.showConnectionError(null)
    }

    private fun hideProgress() {
        activity?.messageHelper?.dismissAllDialogs()
    }

    private fun showProgressMessage(data: LockSettingsData) {
        val helper = activity?.messageHelper
        // A missing message helper counts as no dialog showing.
        val isOpen = helper?.isAnyDialogShowing ?: false
        // A new message appears only when no dialog is open and the operation is not GET_STATE, so
        // state reads and repeated saves do not stack dialogs.
        if (!isOpen && data.encryptedPipeOperation != BluetoothCommand.GET_STATE) {
            val message = getString(data.progressMessage)
            activity?.messageHelper?.showMessageCancelable("", message, false)
        }
    }

    private fun showHandleImages(lock: LockDevice?) {
        lock?.let {
            selectRadio(it.label2)
            // Only a label equal to the locked direction's string shows the locked image. Any
            // other label, including null or the unlocked value, shows the unlocked image and
            // hides the other.
            val isLocked = it.label2 == DeviceCodes.LockDirection.COUNTER_CLOCKWISE_LOCKED.toString()
            val lockedView = if (isLocked) ViewIds.imageCounterClockwiseLocked else ViewIds.imageCounterClockwiseUnlocked
            val unlockedView = if (isLocked) ViewIds.imageCounterClockwiseUnlocked else ViewIds.imageCounterClockwiseLocked
            getView()?.findViewById<ImageView>(lockedView)?.visibility = View.VISIBLE
            getView()?.findViewById<ImageView>(unlockedView)?.visibility = View.GONE
        }
    }

    private fun selectRadio(direction: String?) {
        // Labels are compared to the enum string forms. An unrecognised or null label clears both
        // radio buttons.
        when (direction) {
            DeviceCodes.LockDirection.COUNTER_CLOCKWISE_LOCKED.toString() -> {
                // Returns quietly when the group cannot be found, for example when there is no
                // view.
                val group = findViewByCached(ViewIds.radioGroupHandedness) as RadioGroup? ?: return
                group.check(R.id.radio_button_left)
            }

            DeviceCodes.LockDirection.COUNTER_CLOCKWISE_UNLOCKED.toString() -> {
                val group = findViewByCached(ViewIds.radioGroupHandedness) as RadioGroup? ?: return
                group.check(R.id.radio_button_right)
            }

            else -> (findViewByCached(ViewIds.radioGroupHandedness) as RadioGroup?)?.clearCheck()
        }
    }

    // Views looked up by id, cleared when the view is destroyed.
    val views: MutableMap<Int, View> = mutableMapOf()

    fun findViewByCached(onId: Int): View? {
        // A failed lookup is not cached, so it is retried on the next call once the view exists.
        return views[onId] ?: run {
            val v = view?.findViewById<View>(onId)
            if (v != null) {
                views[onId] = v
            }
            v
        }
    }

    fun clearViews() {
        // Called from onDestroyView so cached views never outlive their hierarchy.
        views.clear()
    }
}
