/*
 * Runs the first schedule-setup step, where the user picks devices from a card list. If the shared
 * ScheduleSetupViewModel has no schedule, it creates a blank AutomationRule there. It then loads
 * the devices and mirrors view-model LiveData into the adapter, the next button and error dialogs.
 * Card taps go to the view model, which answers through events that open dialogs; confirming those
 * disables the device. In edit mode the next button is hidden, and closing with nothing selected
 * is refused with a dialog.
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
import com.veldetro.myq.features.multiuser.invitation.abstraction.BaseHeaderSequenceFragment
import com.veldetro.myq.model.DeviceCardUIItem
import com.veldetro.myq.view.setOnSafeClickListener
import com.veldetro.myq.view.setVisibleIfTrue
import com.google.android.material.floatingactionbutton.FloatingActionButton
import myq.sdk.ApiRegistry
import myq.sdk.data.model.AutomationRule
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.external.api.ClientApi

class ScheduleSelectDevicesFragment :
    BaseHeaderSequenceFragment<ScheduleSetupViewModel>(),
    ScreenSequenceDialogFragment.ExitConfirmable {

    /**
     * Created on first use and kept for the fragment's life; each card toggle goes straight to
     * onItemToggled.
     */
    private val adapter by lazy {
        DeviceCardAdapter { uiItem ->
            viewModel.onItemToggled(uiItem)
        }
    }

    /**
     * Set in onCreateView, so closeInvitation and the dialog handlers must not run before the view
     * is created; the cast fails if the host activity is another type.
     */
    private lateinit var myQBaseFragmentActivity: MyQBaseFragmentActivity

    private val viewCache = mutableMapOf<Int, View>()

    override fun getExitPrompt(): ScreenSequenceDialogFragment.ExitConfirmable.ExitPrompt =
        ScreenSequenceDialogFragment.ExitConfirmable.ExitPrompt.AlertNotificationsExitPrompt(true)

    override val analyticsScreen: AnalyticsEvents.AnalyticsScreen
        get() =
        AnalyticsEvents.AnalyticsScreen.CREATE_SCHEDULE_SELECT_DEVICE

    override fun isHeaderEnabled() = !viewModel.isEditMode()

    override fun closeInvitation() {
        // When editing with no card selected, closing shows an info dialog and returns without
        // closing the sequence.
        if (viewModel.isEditMode() && viewModel.isNoneSelected()) {
            myQBaseFragmentActivity.messageHelper.showPositiveDialogWithFormat(
                R.string.select_device_title,
                R.string.schedule_choose_device,
                R.string.OK,
                null
            )
            return
        }
        super.closeInvitation()
    }

    /**
     * A new AutomationRule for the current account is created only when the view model holds no
     * schedule, so a schedule being edited or already in progress is kept.
     */
    override fun setupViewModel() {

        if (!viewModel.hasSchedule()) {
            val api: ClientApi = ApiRegistry.accountApi
            viewModel.initialize(false,
                AutomationRule(api.accountId)
            )
        }
        viewModel.setStep(ScheduleSetupViewModel.Step.CREATE_SCHEDULE)
    }

    override val viewModel: ScheduleSetupViewModel by lazy {
        sequenceHost.createScheduleViewModel
    }

    // Looks up a view by id, caching it until the view is destroyed
    fun findCachedView(id: Int): View? {
        var cached = viewCache[id]
        if (cached == null) {
            cached = view?.findViewById<View>(id) ?: return null
            viewCache[id] = cached
        }
        return cached
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        myQBaseFragmentActivity = activity as MyQBaseFragmentActivity
        return inflater.inflate(R.layout.fragment_invite_select_devices, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    override fun onResume() {
        super.onResume()

        // Focus returns to the title each time the screen resumes.
        focusFirstView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (findCachedView(ViewIds.invite_select_device_recycler) as RecyclerView).apply {
            adapter = getDeviceAdapter()
            setHasFixedSize(true)

            (findCachedView(ViewIds.invite_select_device_recycler) as RecyclerView).setVisibleIfTrue(true)
        }

        (findCachedView(ViewIds.invite_select_device_btn_next) as FloatingActionButton).setVisibleIfTrue(!viewModel.isEditMode())
        (findCachedView(ViewIds.invite_select_device_btn_next) as FloatingActionButton).setOnSafeClickListener {
            onNextClicked()
        }

        observeViewModel()

        // The new schedule the device list reads is set up here (the base sets it up only on start).
        setupViewModel()
        // loadDevices and createScheduleSelection run on every view creation, after
        // setupViewModel.
        viewModel.loadDevices()

        viewModel.createScheduleSelection()
    }

    /**
     * Asks the title's parent to give the title focus; used both on resume and whenever the device
     * list changes.
     */
    private fun focusFirstView() {
        // Move focus to the title view
        (findCachedView(ViewIds.invite_select_device_title) as TextView).let { view ->
            view.parent.requestChildFocus(view, view)
        }
    }

    private fun getDeviceAdapter() = adapter

    private fun observeViewModel() {
        // Observers use the view lifecycle, so they stop at onDestroyView along with the cleared
        // view cache and are added again in onViewCreated.
        viewModel.getDeviceItems().observe(viewLifecycleOwner, ::onDevicesChanged)
        // anySelected directly sets whether the next button is enabled.
        viewModel.getAnySelected().observe(viewLifecycleOwner, ::onNextEnabledChanged)
        viewModel.getItemEnabledEvent().observe(viewLifecycleOwner, ::onDeviceError)
        viewModel.getItemSelectedEvent().observe(viewLifecycleOwner, ::showDeviceDialog)
    }

    private fun onDevicesChanged(deviceUIs: List<DeviceCardUIItem>) {
        getDeviceAdapter().updateItems(deviceUIs)

        focusFirstView()
    }

    private fun onNextEnabledChanged(enabled: Boolean) {
        (findCachedView(ViewIds.invite_select_device_btn_next) as FloatingActionButton).isEnabled = enabled
    }

    /**
     * The dialog cannot be cancelled, so the only way out is OK, which marks the device as
     * disabled in the view model before dismissing.
     */
    private fun onDeviceError(deviceUI: DeviceCardUIItem) {
        myQBaseFragmentActivity.messageHelper.showPositiveDialogNotCancelable(
            R.string.device_error,
            R.string.schedulingIsNotAvailable,
            R.string.OK,
        DialogInterface.OnClickListener { dialog, _ ->
            viewModel.setDeviceEnabled(deviceUI.serialNumber, false)

            dialog.dismiss()
        })
    }

    private fun showDeviceDialog(deviceUI: DeviceCardUIItem) {

        // Same outcome as onDeviceError but through SchedulingNotAllowedDialog: confirming
        // disables the device and dismisses the dialog.
        SchedulingNotAllowedDialog.Launcher.show2(requireActivity()) { dialog, _ ->

            viewModel.setDeviceEnabled(deviceUI.serialNumber, false)

            dialog.dismiss()
        }
    }

    private fun onNextClicked() {
        // Reached from the next button, whose enabled state follows anySelected.
        sequenceHost.pushFragment(SelectDevicesFragment2.create())
    }

    companion object {
        fun newInstance() = ScheduleSelectDevicesFragment()
    }
}
