/*
 * Runs the device-selection step of the guest sequence, both for inviting a new guest and, when
 * the edit_mode argument is true, for editing an existing guest's devices. The mode picks the
 * view-model step, whether the header shows, which exit prompt is used and how devices are loaded.
 * Data flows from the invite view model, taken from sequenceHost, through LiveData observers into
 * the adapter and the visibility of the empty text, progress, prompt and next button. Taps on a
 * card write the selection back to that view model. Next logs an analytics event and submits the
 * step, and any dialog-state emission pushes the following screen.
 */
package com.veldetro.myq.features.multiuser.device_selection

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.features.multiuser.guest.GuestDetailsViewModel
import com.veldetro.myq.features.multiuser.invitation.ScreenSequenceDialogFragment
import com.veldetro.myq.features.multiuser.invitation.abstraction.BaseHeaderSequenceFragment
import com.veldetro.myq.features.multiuser.invitation.guest_details.GuestDetailsViewModel as InviteGuestViewModel
import com.veldetro.myq.features.multiuser.invitation.one_time_pass.OneTimePassFragment
import com.veldetro.myq.features.multiuser.invitation.send_invite.SendInviteFragment
import com.veldetro.myq.view.setOnSafeClickListener
import com.veldetro.myq.view.setVisibleIfTrue
import com.google.android.material.floatingactionbutton.FloatingActionButton
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.utils.feature.FeatureFlags
import myq.sdk.data.model.AccountRole
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.external.api.AnalyticsApi

class DeviceSelectionFragment @JvmOverloads constructor(
    private val features: FeatureFlags = MyQTools.features
) : BaseHeaderSequenceFragment<InviteGuestViewModel>(), ScreenSequenceDialogFragment.ExitConfirmable {

    private val analytics: AnalyticsApi = ApiRegistry.trackerApi
    /**
     * Read lazily because arguments are attached only after construction; requireArguments()
     * throws if no arguments bundle was set, and a missing key reads as false.
     */
    private val editMode : Boolean by lazy { requireArguments().getBoolean("edit_mode") }
    private val inviteViewModel by lazy { sequenceHost.inviteGuestViewModel }
    /**
     * Obtained from a provider scoped to sequenceHost, so selections written here go into the
     * instance that other users of the same host also get.
     */
    private val guestViewModel by lazy { ViewModelProviders.of(sequenceHost).get(GuestDetailsViewModel::class.java) }
    private val devicesAdapter by lazy {
        // Tapping a card forwards its serial number and its already-toggled selection to the view
        // model.
        DeviceSelectionAdapter { viewModel.updateDeviceSelection(it.serialNumber, it.isSelected) }
    }

    override fun getExitPrompt(): ScreenSequenceDialogFragment.ExitConfirmable.ExitPrompt {
            // In edit mode the prompt is told whether the guest has changes; a new invite always
            // gets the quit prompt.
            return if (editMode) {
                ScreenSequenceDialogFragment.ExitConfirmable.ExitPrompt.GuestEditExitPrompt(guestViewModel.hasChanges())
            } else {
                ScreenSequenceDialogFragment.ExitConfirmable.ExitPrompt.InviteGuestQuitPrompt()
            }
        }

    override val analyticsScreen: AnalyticsEvents.AnalyticsScreen
        get() = AnalyticsEvents.AnalyticsScreen.MYQ_GUESTS_SELECT_DEVICES

    override fun getSubtitleText(subtitleResId: Int): String {
        // The subtitle resource is a format string filled with the guest's first name from the
        // view model.
        return getString(subtitleResId, viewModel.firstName)
    }

    override fun isHeaderEnabled(): Boolean = !editMode

    /**
     * Records on the shared view model which step this screen is, chosen by mode.
     */
    override fun setupViewModel() {
        viewModel.step = (if(editMode) {
            InviteGuestViewModel.Step.EDIT_GUEST_DEVICE_SELECTION
        } else {
            InviteGuestViewModel.Step.DEVICE_SELECTION
        })
    }

    override val viewModel: InviteGuestViewModel
        get() {
        return inviteViewModel
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_invite_select_devices, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        observeViewModel()

        // Editing starts from the guest's current device selection; a new invite loads without
        // one.
        if (editMode) {
            inviteViewModel.loadGuestDevices(guestViewModel.currentDeviceSelection)
        } else {
            inviteViewModel.loadGuestDevices()
        }
    }

    private fun observeViewModel() {
        viewModel.getDevices().observe(viewLifecycleOwner, Observer { onDevicesChanged(it) })
        viewModel.getNoDevices().observe(viewLifecycleOwner, Observer { onEmptyStateChanged(it) })
        viewModel.getCanContinue().observe(viewLifecycleOwner, Observer { onNextEnabledChanged(it) })
        // The emitted value is ignored; any emission opens the next screen (send invite, or a
        // one-time guest's pass).
        viewModel.getDialogState().observe(viewLifecycleOwner, Observer { onSendInviteRequested() })
        viewModel.getShowPleaseSelect().observe(viewLifecycleOwner, Observer{ onPleaseSelectVisibilityChanged(it) })
        viewModel.getShowNextButton().observe(viewLifecycleOwner, Observer{ onNextVisibilityChanged(it) })
        viewModel.getLoadingLive().observe(viewLifecycleOwner, Observer { onLoadingChanged(it) })
    }

    /**
     * In edit mode, items A (selected) and B (not selected) pass a list holding only A's serial
     * number to the guest view model.
     */
    private fun onDevicesChanged(devices: List<InviteGuestViewModel.DeviceItem>) {
        devicesAdapter.updateItems(devices)

        if (editMode) {
            // Keep the guest's selected serial numbers in sync while editing
            guestViewModel.setSelectedDevices(devices
                .filter { it.isSelected }
                .map { it.serialNumber })
        }
    }

    /**
     * Exactly one of the empty-state text and the device list is visible at a time.
     */
    private fun onEmptyStateChanged(isNoDevices: Boolean) {
        requireView().findViewById<View>(ViewIds.invite_select_device_txt_empty_state).setVisibleIfTrue(isNoDevices)
        requireView().findViewById<View>(ViewIds.invite_select_device_recycler).setVisibleIfTrue(!isNoDevices)
    }

    private fun onNextEnabledChanged(isEnabled: Boolean) {
        requireView().findViewById<FloatingActionButton>(ViewIds.invite_select_device_btn_next).isEnabled = isEnabled
    }

    private fun onSendInviteRequested() {
        // A guest of the new guest flow (ChooseAccessFragment's route) whose pass is one-time gets
        // the pass screen; everyone else Send Invitation.
        val oneTimePass = viewModel.userRole == AccountRole.RoleType.Guest
                && viewModel.accessPeriodType == InviteGuestViewModel.AccessPeriod.ONE_TIME
                && features.isFamilyAccessEnabled() && features.isNewGuestFlowEnabled()
        sequenceHost.pushFragment(if (oneTimePass) OneTimePassFragment() else SendInviteFragment.Factory.newInstance(false))
    }

    private fun onPleaseSelectVisibilityChanged(showPlease: Boolean){
        requireView().findViewById<View>(ViewIds.invite_select_device_txt_please_select).setVisibleIfTrue(showPlease)
    }

    private fun onNextVisibilityChanged(showNext: Boolean){
        requireView().findViewById<View>(ViewIds.invite_select_device_btn_next).setVisibleIfTrue(showNext)
    }

    /**
     * While loading, the next button is always hidden. Once loading ends, a missing next-button
     * value (null) shows it, and only an explicit false keeps it hidden.
     */
    private fun onLoadingChanged(isLoading: Boolean){
        requireView().findViewById<View>(ViewIds.invite_select_devices_layout_progress).setVisibleIfTrue(isLoading)
        // The next button's visibility is also set by onNextVisibilityChanged; once loading ends,
        // the latest value from that update is kept.
        requireView().findViewById<View>(ViewIds.invite_select_device_btn_next).setVisibleIfTrue(!isLoading && viewModel.getShowNextButton().value != false)
    }

    private fun setupViews() {
        requireView().findViewById<RecyclerView>(ViewIds.invite_select_device_recycler).apply {
            adapter = devicesAdapter
            // Tells RecyclerView that adapter changes do not change its own size, so it need not
            // re-measure itself on each update.
            setHasFixedSize(true)
        }

        requireView().findViewById<FloatingActionButton>(ViewIds.invite_select_device_btn_next).setOnSafeClickListener(Runnable{ onNextClicked() })
    }

    /**
     * Logs the tap first, then asks the view model to submit this step; the next screen is opened
     * by the dialog-state observer, not here.
     */
    private fun onNextClicked(){
        analytics.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.MYQ_GUESTS, AnalyticsEvents.AnalyticsAction.NEXT)
        viewModel.submitStep()
    }

    companion object {
            /**
             * The "edit_mode" key must match the one read by editMode; a fragment built with the
             * plain constructor has no arguments, and reading editMode would throw.
             */
            fun newInstance(isEditMode: Boolean): DeviceSelectionFragment {
            val deviceSelectionFragment = DeviceSelectionFragment()
            deviceSelectionFragment.arguments = Bundle().apply {
                putBoolean("edit_mode", isEditMode)
            }
            return deviceSelectionFragment
        }
    }
}
