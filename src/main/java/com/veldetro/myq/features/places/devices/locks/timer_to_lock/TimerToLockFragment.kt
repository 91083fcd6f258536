/*
 * Shows and edits a lock's timer-to-lock setting inside an AddDeviceActivity, which the fragment
 * casts its host to: an on/off switch, a duration picker and a Save button. onViewCreated looks up
 * the lock by the serial in its arguments and, only if one is found, gets a TimerToLockViewModel
 * and wires the clicks and observers. User input goes to the view model, and its LiveData drives
 * the screen back. That covers the switch and duration text, the Save button state, a spinner
 * while saving, a Bluetooth connect step before saving, and the closing toast or error dialog.
 * Views are found through a per-id cache that onDestroyView empties.
 */
package com.veldetro.myq.features.places.devices.locks.timer_to_lock

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.IdRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.communication.bluetooth.AddDeviceFlow
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.BaseHeaderFragment
import com.veldetro.myq.features.places.AddDeviceActivity
import com.veldetro.myq.view.setVisibleOrGone
import com.veldetro.myq.view.setVisibleOrInvisible
import com.google.android.material.button.MaterialButton
import com.google.android.material.switchmaterial.SwitchMaterial
import myq.sdk.ApiRegistry
import myq.sdk.data.model.devices.LockDevice

class TimerToLockFragment : BaseHeaderFragment(), TimerDurationDialog.Listener {

    //
    // Private variables
    //

    private val views = hashMapOf<Int, View>()

    /**
     * Stays null when the lock is not found, which turns every viewModel?. call in this class into
     * a no-op.
     */
    private var viewModel: TimerToLockViewModel? = null

    //
    // Private methods
    //

    private fun addDeviceActivity(): AddDeviceActivity = requireActivity() as AddDeviceActivity

    private fun bindClickListeners() {
        findViewCached<TextView>(ViewIds.timer_to_lock_duration_label).setOnClickListener {
            showDurationPicker()
        }

        findViewCached<TextView>(ViewIds.timer_to_lock_duration_value).setOnClickListener {
            showDurationPicker()
        }

        findViewCached<MaterialButton>(ViewIds.timer_to_lock_save_button).setOnClickListener {
            viewModel?.save()
        }
    }

    private fun clearViews() {
        views.clear()
    }

    private fun connectToLock(lockDevice: LockDevice) {
        // Reached only for locks whose isConnectable is false; the callback hides the loading
        // indicator whatever the outcome, and starts the save only when it reports true.
        AddDeviceFlow(addDeviceActivity(), lockDevice, R.string.location_must_be_on_timer_to_lock)
            .checkBluetoothAndLocation(true,
                true,
                R.string.connecting_device) {
                addDeviceActivity().messageHelper.setLoadingVisible(false)
                if (it) viewModel?.startSave()
            }
    }

    /**
     * Returns the cached view, or looks it up in the current root view and caches it if found; the
     * id must exist in that view, as a missing view fails on the !! cast.
     */
    private fun <T : View> findViewCached(@IdRes id: Int): T {
        var view: View? = views[id]
        if (view == null) {
            view = getView()?.findViewById(id)
            if (view != null) views[id] = view
        }
        return view!! as T
    }

    private fun getLockDevice(): LockDevice? {
        val lockId = arguments?.getString("lock_id")
        return ApiRegistry.deviceApi.findDeviceBySerial(lockId) as? LockDevice
    }

    private fun initViewModel() {
        // If the serial matches no device, or a device that is not a LockDevice, nothing is bound,
        // so the switch, picker and Save button stay inert.
        getLockDevice()?.let { lockDevice ->
            viewModel = ViewModelProvider(this,
                TimerToLockViewModelFactory(lockDevice)).get(TimerToLockViewModel::class.java)
            // Registered again each time the view is created, since onDestroyView removes the
            // listener while the view model itself outlives the view.
            viewModel?.registerListener()
            bindClickListeners()
            observeViewModel()
        }
    }

    private fun<T> observeData(data: LiveData<T>,
                               owner: LifecycleOwner,
                               observer: (t: T) -> Unit) {
        data.observe(owner, Observer { observer(it) })
    }

    private fun observeViewModel() {
        // All observers use viewLifecycleOwner, so they stop with the view and are added again for
        // a new one; changedEvents starts false, so Save stays disabled until the user changes the
        // switch or the duration.
        viewModel?.also { vm ->
            observeData(vm.successEvents, viewLifecycleOwner) {
                showSavedAndClose()
            }
            observeData(vm.failureEvents, viewLifecycleOwner) {
                showSaveError()
            }
            observeData(vm.enabledState, viewLifecycleOwner) {
                showEnabled(it)
            }
            observeData(vm.durationState, viewLifecycleOwner) {
                showDuration(it)
            }
            observeData(vm.lockState, viewLifecycleOwner) {
                connectToLock(it)
            }
            observeData(vm.inProgressState, viewLifecycleOwner) {
                updateLayout(it)
            }
            observeData(vm.changedEvents, viewLifecycleOwner) {
                setSaveEnabled(it)
            }
        }
    }

    private fun setIdle(idle: Boolean) {
        setHomeUpButtonVisible(idle)
        // idle = false (while a save is in progress) hides the up button and blocks PIN editing.
        addDeviceActivity().setPinEditBlocked(!idle)
    }

    private fun setSaveEnabled(enabled: Boolean) {
        findViewCached<MaterialButton>(ViewIds.timer_to_lock_save_button).isEnabled = enabled
    }

    private fun setupEnabledSwitch() {
        // Replaces any earlier listener, so calling this on every showEnabled leaves one listener
        // rather than a growing list.
        findViewCached<SwitchMaterial>(ViewIds.timer_to_lock_switch).setOnCheckedChangeListener { _, isChecked ->
            viewModel?.setTimerEnabled(isChecked)
        }
    }

    private fun showDuration(timerDuration: TimerDuration) {
        findViewCached<TextView>(ViewIds.timer_to_lock_duration_value).setText(timerDuration.stringResId)
    }

    private fun showDurationPicker() {
        // Opens the picker at the current selection; this fragment implements
        // TimerDurationDialog.Listener, whose onDurationSelected forwards the pick to the view
        // model.
        viewModel?.selectedDuration?.let { timerDuration ->
            TimerDurationDialog.newInstance(timerDuration).show(childFragmentManager, "ttl_dialog")
        }
    }

    private fun showEnabled(enabled: Boolean) {
        (findViewCached<Group>(ViewIds.timer_to_lock_duration_group)).setVisibleOrGone(enabled)
        // Set before the listener is attached, so the first call does not echo back into the view
        // model; a later toggle comes back here with the same value, and since the switch fires
        // only on an actual change, the loop ends.
        findViewCached<SwitchMaterial>(ViewIds.timer_to_lock_switch).isChecked = enabled
        setupEnabledSwitch()
        if (enabled) findViewCached<SwitchMaterial>(ViewIds.timer_to_lock_switch).setText(R.string.timer_to_lock_enabled)
        else findViewCached<SwitchMaterial>(ViewIds.timer_to_lock_switch).setText(R.string.timer_to_lock_disabled)
    }

    private fun showSaveError() {
        addDeviceActivity().messageHelper.showPositiveDialogWithFormat(R.string.lock_upsert_pin_save_error,
            R.string.timer_to_lock_we_could_not_save_the_setting,
            R.string.OK,
            null)
    }

    private fun showSavedAndClose() {
        addDeviceActivity().messageHelper.showContextToastDuration(addDeviceActivity(),
            getString(R.string.changes_saved),
            Toast.LENGTH_LONG)
        // Leaves the screen after a confirmed save; a failure instead keeps it open behind the
        // error dialog.
        popBackStack()
    }

    private fun updateLayout(addingUser: Boolean) {
        // True while a save runs: the form becomes invisible but keeps its space, the spinner
        // shows, and the screen is not idle.
        setIdle(!addingUser)
        (findViewCached<ConstraintLayout>(ViewIds.timer_to_lock_view_container)).setVisibleOrInvisible(!addingUser)
        (findViewCached<View>(ViewIds.lock_timer_to_lock_include_spinner)).setVisibleOrInvisible(addingUser)
    }

    //
    // Override
    //

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return super.onCreateView(inflater, container, savedInstanceState).also {
            // Sets the layout here so the views exist by onViewCreated, where initViewModel binds
            // them through findViewCached.
            setContentLayout(R.layout.lock_timer_to_lock_fragment)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels any command still in flight and detaches the view model from the command
        // manager, then drops cached views of the destroyed hierarchy.
        viewModel?.cancelPendingCommand()
        clearViews()
    }

    override fun onDurationSelected(duration: TimerDuration) {
        viewModel?.setDuration(duration)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        addDeviceActivity().setTitle(R.string.timer_to_lock)
        // Starts idle; updateLayout changes this once inProgressState reports a save.
        setIdle(true)
        initViewModel()
    }

    //
    // Static
    //

    companion object {

        fun newInstance(lockId: String?): TimerToLockFragment {
            return TimerToLockFragment().also {
                // A null id is stored as an empty string, under the same key that getLockDevice
                // reads.
                it.arguments = Bundle().apply { putString("lock_id", lockId ?: "") }
            }
        }
    }
}
