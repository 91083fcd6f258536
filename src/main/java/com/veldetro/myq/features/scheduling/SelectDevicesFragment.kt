/*
 * Shows the step of schedule setup where the user picks which devices the schedule covers. When
 * its view is created, it wires a DeviceCardAdapter whose toggles go to
 * ScheduleSetupViewModel.onItemToggled. It then hides the next button, subscribes to the view
 * model and asks it to load devices. Observed state drives the adapter, the next button's enabled
 * flag and two dialogs; dismissing either dialog disables the tapped device by serial. Views are
 * looked up through a per-view cache that onDestroyView empties.
 */
package com.veldetro.myq.features.scheduling

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.adapter.DeviceCardAdapter
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.MyQBaseFragmentActivity
import com.veldetro.myq.dialog.SchedulingNotAllowedDialog
import com.veldetro.myq.features.multiuser.invitation.ScreenSequenceDialogFragment
import com.veldetro.myq.features.multiuser.invitation.ScreenSequenceDialogFragment.ExitConfirmable.ExitPrompt
import com.veldetro.myq.features.multiuser.invitation.abstraction.BaseHeaderSequenceFragment
import com.veldetro.myq.model.DeviceCardUIItem
import com.veldetro.myq.view.setVisibleIfTrue
import com.google.android.material.floatingactionbutton.FloatingActionButton
import myq.sdk.ApiRegistry
import myq.sdk.data.model.AutomationRule
import myq.sdk.data.model.analytics.AnalyticsEvents

@Suppress("TooManyFunctions")
class SelectDevicesFragment :
    BaseHeaderSequenceFragment<ScheduleSetupViewModel>(),
    ScreenSequenceDialogFragment.ExitConfirmable {

    /**
     * Lazy, so sequenceHost is read on first use rather than when the fragment is constructed.
     */
    override val viewModel: ScheduleSetupViewModel by lazy {
        sequenceHost.createScheduleViewModel
    }
    /**
     * Set in onCreateView; the cast fails if the hosting activity is not a
     * MyQBaseFragmentActivity.
     */
    private lateinit var myQBaseFragmentActivity: MyQBaseFragmentActivity
    private val deviceAdapter: DeviceCardAdapter by lazy {
        DeviceCardAdapter({ deviceModel ->
            viewModel.onItemToggled(deviceModel)
        })
    }

    /**
     * bring focus to so voice over will start there
     */
    private fun focusFirstItem() {
        // Called on resume and after every device list update, so focus returns to the title each
        // time.
        val tv = findViewCached(ViewIds.invite_select_device_title) as TextView
        tv.parent.requestChildFocus(tv, tv) // makes the accessibility voice-over start here.
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        myQBaseFragmentActivity = activity as MyQBaseFragmentActivity

        return inflater.inflate(
            R.layout.fragment_invite_select_devices,
            container,
            false
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Cached views belong to the destroyed hierarchy. Clearing them makes the next view
        // creation look up the new views instead of reusing detached ones.
        clearViewCache()
    }

    override val analyticsScreen: AnalyticsEvents.AnalyticsScreen
        get() = AnalyticsEvents.AnalyticsScreen.CREATE_SCHEDULE_CONNECTED_WITH

    override fun getExitPrompt(): ExitPrompt {
        return ExitPrompt.AlertNotificationsExitPrompt(true)
    }

    override fun onResume() {
        super.onResume()

        focusFirstItem()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (findViewCached(ViewIds.invite_select_device_recycler) as RecyclerView).adapter = deviceAdapter
        (findViewCached(ViewIds.invite_select_device_recycler) as RecyclerView).setHasFixedSize(true)
        (findViewCached(ViewIds.invite_select_device_recycler) as RecyclerView).setVisibleIfTrue(true)
        (findViewCached(ViewIds.invite_select_device_btn_next) as FloatingActionButton).setVisibleIfTrue(false)

        // Loading is requested only after the observers are attached, so results arrive at a
        // fragment already listening.
        observeViewModel()
        viewModel.loadDevices()
    }

    override fun closeInvitation() {
        //will not allow adding devices in edit mode, instead displays the explanation message
        if (viewModel.isEditMode() && viewModel.isNoneSelected()) {
            // In edit mode with nothing selected, the sequence is not closed: the user gets an
            // explanation dialog and stays on this step. Every other case closes normally.
            myQBaseFragmentActivity.messageHelper.showPositiveDialogWithFormat(
                R.string.select_device_title,
                R.string.schedule_choose_device,
                R.string.OK,
                null
            )
        } else {
            super.closeInvitation()
        }
    }

    override fun isHeaderEnabled(): Boolean {
        // The header is shown only outside edit mode.
        return !viewModel.isEditMode()
    }

    override fun setupViewModel() {
        // A fresh rule for the current account is created only when the view model has no schedule
        // yet, so an existing schedule is kept. The step is set either way.
        if (!viewModel.hasSchedule()) {
            val model = AutomationRule(ApiRegistry.accountApi.accountId)
            viewModel.initialize(false, model)
        }
        viewModel.setStep(ScheduleSetupViewModel.Step.CONNECTED_WITH)
    }

    /**
     * Caches views looked up by id.
     */
    open val viewCache = mutableMapOf<Int, View>()
    /**
     * Returns the cached view when there is one; otherwise it looks the id up in the current view
     * and caches the result. With no view or no match it returns null and caches nothing, so a
     * later call tries again.
     */
    open fun findViewCached(id: Int): View? {
        var cache: View? = viewCache.get(id)
        if (cache != null) return cache
        cache = view?.findViewById(id) ?: return null
        viewCache.put(id, (cache as View))
        return cache as View
    }
    override fun clearViewCache() {
        viewCache.clear()
    }

    private fun observeViewModel() {
        // Observers use viewLifecycleOwner, so they end with this view and are registered again on
        // each view creation.
        viewModel.getDeviceItems().observe(
            viewLifecycleOwner,
            { devices -> onDevicesChanged(devices!!) }
        )
        // The next button's enabled flag follows getAnySelected on every change.
        viewModel.getAnySelected().observe(
            viewLifecycleOwner,
            { isEnabled -> onEnabledChanged(isEnabled!!) }
        )
        // This event opens the scheduling-unavailable dialog; getItemSelectedEvent below opens
        // SchedulingNotAllowedDialog instead.
        viewModel.getItemEnabledEvent().observe(
            viewLifecycleOwner,
            { device -> showDeviceUnavailable(device!!) }
        )
        viewModel.getItemSelectedEvent().observe(
            viewLifecycleOwner,
            { device -> showDeviceDialog(device!!) }
        )
    }

    private fun onDevicesChanged(devices: List<DeviceCardUIItem>) {
        // After each refresh, focus goes back to the title so screen readers restart at the top.
        deviceAdapter.updateItems(devices)
        focusFirstItem()
    }

    private fun onEnabledChanged(isEnabled: Boolean) {
        (findViewCached(ViewIds.invite_select_device_btn_next) as FloatingActionButton)!!.isEnabled = isEnabled
    }

    private fun showDeviceUnavailable(device: DeviceCardUIItem) {
        myQBaseFragmentActivity.getMessageHelper().showPositiveDialogWithFormat(
            R.string.device_error,
            R.string.schedulingIsNotAvailable,
            R.string.OK,
        DialogInterface.OnClickListener { dialog, _ -> onUnavailableDismissed(device, dialog) })
    }

    private fun onUnavailableDismissed(device: DeviceCardUIItem, dialog: DialogInterface) {
        // The device is marked disabled by serial in the view model before the dialog closes.
        viewModel.setDeviceEnabled(device.serialNumber, false)
        dialog.dismiss()
    }

    /**
     * Shows the warning dialog.
     */
    protected fun showDeviceDialog(device: DeviceCardUIItem) {
        SchedulingNotAllowedDialog.Launcher.show2(requireActivity()) { dialog, _ ->
            onDeviceDialogAction(device, dialog)
        }
    }

    private fun onDeviceDialogAction(device: DeviceCardUIItem, dialog: DialogInterface) {
        // Disables the device the same way as onUnavailableDismissed, so both dialog paths leave
        // the view model in the same state.
        viewModel.setDeviceEnabled(device.serialNumber, false)
        dialog.dismiss()
    }
}
