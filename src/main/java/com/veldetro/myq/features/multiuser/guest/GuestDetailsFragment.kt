/*
 * Shows one guest's or co-owner's access details as a step inside a screen-sequence dialog,
 * reading the guest from the fragment arguments. onViewCreated stores the guest, binds LiveData
 * observers on a per-guest GuestDetailsViewModel scoped to the sequence host, and then wires the
 * views. Button taps go to that view model (resend, extend, remove) or push further screens
 * through sequenceHost, and step, email and access type are written to the invitation view model
 * taken from the host. Outcomes come back as GuestEvent values that show dialogs or close the
 * sequence with a numeric result. Views are memoized in viewCache, which is emptied whenever the
 * view is destroyed.
 */
package com.veldetro.myq.features.multiuser.guest

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.MyQBaseActivity
import com.veldetro.myq.dialog.SuccessDialogFragment
import com.veldetro.myq.features.multiuser.device_selection.DeviceSelectionFragment
import com.veldetro.myq.features.multiuser.invitation.ScreenSequenceDialogFragment
import com.veldetro.myq.features.multiuser.invitation.abstraction.BaseHeaderSequenceFragment
import com.veldetro.myq.features.multiuser.invitation.access_type.AccessPeriodFragment
import com.veldetro.myq.features.multiuser.invitation.guest_details.GuestDetailsViewModel as InviteGuestViewModel
import com.veldetro.myq.features.multiuser.invitation.inviter_details.InviterDetailsFragment
import com.veldetro.myq.main.HomeTabsActivity
import com.veldetro.myq.view.PlaceholderImageView
import com.veldetro.myq.view.setOnSafeClickListener
import com.veldetro.myq.view.setVisibleUnless
import com.veldetro.myq.view.setVisibleIfTrue
import com.google.android.material.button.MaterialButton
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.helpers.DialogHelper2
import myq.sdk.common.misc.logException
import myq.sdk.common.misc.utils.feature.FeatureFlags
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen

/**
 * Every parameter has a default, so Kotlin also emits a no-arg constructor. The system can
 * therefore recreate the fragment, and features then falls back to MyQTools.features.
 */
class GuestDetailsFragment(
    private val features: FeatureFlags = MyQTools.features,
) : BaseHeaderSequenceFragment<InviteGuestViewModel>(),
    ScreenSequenceDialogFragment.ExitConfirmable {

    /**
     * Assigned only in onViewCreated once the argument parses as a GuestUser. Every member that
     * reads it, including the viewModelDelegate factory and getExitPrompt, throws
     * UninitializedPropertyAccessException if it runs before that.
     */
    private lateinit var guest: GuestUser
    /**
     * Filled by bind from each profile emission. Until the first profile arrives it stays empty,
     * and the remove-guest dialog body would show that empty name.
     */
    private var guestName: String = ""

    private val analytics = ApiRegistry.trackerApi

    /**
     * Casts the host activity on each access, so it throws if the fragment is detached or hosted
     * by an activity that is not a MyQBaseActivity.
     */
    private val messageHelper3: DialogHelper2
        get() = (activity as MyQBaseActivity).messageHelper

    /**
     * Taken from the sequence host rather than created here, so the step, email and access type
     * written to it live with the host, not with this fragment.
     */
    private val inviteGuestViewModelDelegate: InviteGuestViewModel by lazy {
        sequenceHost.inviteGuestViewModel
    }

    /**
     * Built on first access, which needs guest to be set already. Because ViewModelProviders.of is
     * given sequenceHost, get returns any instance already stored for that host, and the factory,
     * with the guest passed to it, is used only when none exists yet.
     */
    private val viewModelDelegate: GuestDetailsViewModel by lazy {
        val trackerApi = ApiRegistry.trackerApi
        val viewModelFactory = GuestDetailViewModelFactory(
            guest,
            ApiRegistry.accountApi,
            ApiRegistry.profileApi,
            ApiRegistry.invitationApi,
            ApiRegistry.guestApi,
            trackerApi.guestAccessTracker,
            trackerApi.invitationTracker,
            MyQTools.crashlytics,
            trackerApi.guestInvitationTracker,
        )
        ViewModelProviders.of(sequenceHost, viewModelFactory).get(GuestDetailsViewModel::class.java)
    }

    /**
     * Maps the guest kind to the shared model's step. For example, CO_OWNER_INVITATION becomes
     * CO_OWNER_DETAILS. The when is exhaustive, so a new GuestKind needs its own branch here.
     */
    private val detailsScreenType: InviteGuestViewModel.Step
        get() = when (viewModelDelegate.currentGuestType) {
            GuestDetailsViewModel.GuestKind.GUEST -> InviteGuestViewModel.Step.EDIT_GUEST
            GuestDetailsViewModel.GuestKind.CO_OWNER_INVITATION -> InviteGuestViewModel.Step.CO_OWNER_DETAILS
            GuestDetailsViewModel.GuestKind.CO_OWNER_SELF_DETAILS -> InviteGuestViewModel.Step.CO_OWNER_ACTIVE_ACCOUNT_DETAILS
        }

    override val viewModel: InviteGuestViewModel
        get() = inviteGuestViewModelDelegate

    override fun clearViewCache() {
        viewCache.clear()
    }

    override val analyticsScreen
        get() = AnalyticsScreen.MYQ_GUESTS_GUEST_DETAILS

    /**
     * Reading detailsScreenType initializes viewModelDelegate, so this may only run after guest
     * has been assigned.
     */
    override fun setupViewModel() {
        viewModel.step = detailsScreenType
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_guest_details, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after super so the next view's lookups go back to findViewById instead of returning
        // views from the destroyed layout.
        clearViewCache()
    }

    override fun onResume() {
        super.onResume()
        // The title lives in the host's view and shows the account name. It is set again on every
        // resume rather than once at creation.
        updateToolbarTitle()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The argument is the whole serialized GuestUser put there by newInstance, despite the
        // local's name. The safe cast yields null if the argument is missing or of another type.
        val guestId = this.arguments?.getSerializable(Companion.extraGuest)
        val guest = guestId as? GuestUser
        if (guest != null) {
            // guest must be assigned first, because the calls below, and the lazy
            // viewModelDelegate they create, all read it.
            this.guest = guest
            requestGuestEmail()
            bindViewModelObservers()
            // An access period is copied into the shared model only when one exists, so a null
            // period never overwrites what the shared model already holds.
            viewModelDelegate.currentAccessPeriod?.let { viewModel.accessType = it }
            setupViews()
        } else {
            // Without a guest, the fragment logs the problem and leaves the screen. No observers
            // are bound and no views are wired on this path.
            logException(Exception("Guest Id is null"))
            activity?.onBackPressed()
        }
        // Called last, so the base-class work runs after guest is set and the observers are in
        // place.
        super.onViewCreated(view, savedInstanceState)
    }

    private fun requestGuestEmail() {
        // Only ActiveGuest carries an email here. For other kinds the shared model's email is left
        // as it was.
        if (guest is GuestUser.ActiveGuest) {
            viewModel.email = (guest as GuestUser.ActiveGuest).email
        }
    }

    private fun bind(uiState: GuestDetailsViewModel.GuestProfile) {
        // An empty name falls back to a localized default. That fallback also becomes the name
        // shown in the remove dialogs.
        guestName = uiState.name.ifEmpty {
            getString(R.string.gdpr_anon_name_default)
        }

        (getCachedView(ViewIds.profilePlaceholderImg) as PlaceholderImageView).initials = uiState.initials
        (getCachedView(ViewIds.profilePlaceholderName) as TextView).text = guestName
        // Uses the same condition as the first branch of setupViews, so the email line is hidden
        // exactly when the new-flow layout is shown. The status colour is applied in both
        // branches.
        if (features.isNewGuestFlowEnabled() && !guest.isEnabled) {
            (getCachedView(ViewIds.profilePlaceholderTxtEmail) as TextView).visibility = View.GONE
            (getCachedView(ViewIds.profilePlaceholderImg) as PlaceholderImageView).statusIndicatorViewColor = uiState.status.colorRes
        } else {
            (getCachedView(ViewIds.profilePlaceholderTxtEmail) as TextView).visibility = View.VISIBLE
            (getCachedView(ViewIds.profilePlaceholderTxtEmail) as TextView).text = uiState.email
            (getCachedView(ViewIds.profilePlaceholderImg) as PlaceholderImageView).statusIndicatorViewColor = uiState.status.colorRes
        }
    }

    private fun setupViews() {
        // In the new guest flow, a guest who is not enabled gets the guest and period/devices
        // layouts, and the upgrade link and co-owner layout are hidden. Otherwise the upgrade link
        // shows only for a non-enabled ActiveGuest, and tapping it asks the shared model to check
        // guest limits.
        if (features.isNewGuestFlowEnabled() && !guest.isEnabled) {
            (getCachedView(ViewIds.guestLinearLayout) as LinearLayout).visibility =
                View.VISIBLE
            (getCachedView(ViewIds.guestPassPeriodDevicesLayout) as LinearLayout).visibility =
                View.VISIBLE
            (getCachedView(ViewIds.guestDetailsTxtUpgradeToCoOwner) as TextView).visibility =
                View.GONE
            (getCachedView(ViewIds.coOwnerLayout) as LinearLayout).visibility = View.GONE
        } else {
            (getCachedView(ViewIds.guestDetailsTxtUpgradeToCoOwner) as TextView).setVisibleIfTrue(
                !guest.isEnabled && guest is GuestUser.ActiveGuest
            )

            (getCachedView(ViewIds.guestDetailsTxtUpgradeToCoOwner) as TextView).setOnClickListener {
                analytics.logSimpleEvent(AnalyticsCategory.MYQ_GUESTS, AnalyticsAction.UPGRADE_TO_COOWNER)
                viewModel.checkGuestLimits()
            }
        }

        (getCachedView(ViewIds.layoutAccessType)!!.findViewById<TextView>(ViewIds.textViewTitle)).text =
            getString(R.string.guest_type_of_access)

        // The period row appears only while the new guest flow flag is on.
        getCachedView(ViewIds.layoutPeriodType)!!.setVisibleIfTrue(features.isNewGuestFlowEnabled())
        (getCachedView(ViewIds.layoutPeriodType)!!.findViewById<TextView>(ViewIds.textViewTitle)).text = getString(R.string.guest_type_of_period)

        // Hardcoded sample period
        (getCachedView(ViewIds.layoutPeriodType)!!.findViewById<TextView>(ViewIds.textViewValue)).text = "08:00 am • Jun 25 - 08:00 pm • Jun 26"

        (getCachedView(ViewIds.layoutSharedDevices)!!.findViewById<TextView>(ViewIds.textViewTitle)).text =
            getString(R.string.shared_devices)
        (getCachedView(ViewIds.layoutSharedDevices)!!.findViewById<TextView>(ViewIds.textViewValue)).text =
            viewModel.selectedDeviceNames.joinToString()

        (getCachedView(ViewIds.guestDetailsBtnResendInvitation) as MaterialButton).setOnSafeClickListener {
            analytics.logSimpleEvent(AnalyticsCategory.MYQ_GUESTS, AnalyticsAction.RESEND_INVITATION)
            // If the account can be updated, the inviter-details screen is pushed for this guest.
            // Otherwise the tap is only tracked by the view model.
            if (viewModelDelegate.canUpdateAccount) openInviterDetails() else viewModelDelegate.trackResend()
        }

        (getCachedView(ViewIds.guestDetailsBtnSave) as MaterialButton).setOnSafeClickListener {
            analytics.logSimpleEvent(AnalyticsCategory.MYQ_GUESTS, AnalyticsAction.SAVE_GUEST_DETAILS)
            // The outcome arrives through actionResult and is handled by handleSaveResult.
            viewModelDelegate.extendGuestAccess()
        }

        // Select device(s)
        getCachedView(ViewIds.guestDetailsLayoutSharedDevices)!!.setOnSafeClickListener {
            sequenceHost.pushFragment(DeviceSelectionFragment.newInstance(true))
        }

        // Type of Access
        (getCachedView(ViewIds.guestDetailsLayoutTypeOfAccess) as ConstraintLayout)
            .setOnSafeClickListener {
                sequenceHost.pushFragment(AccessPeriodFragment.newInstance(true))
            }

        // An enabled guest sees the co-owner label and camera section but no edit options.
        // Otherwise the edit options show, with the shared-devices row listing the selected device
        // names joined by ", ". For example, ["Garage", "Gate"] becomes "Garage, Gate", and an
        // empty selection gives an empty string.
        if (guest.isEnabled) {
            (getCachedView(ViewIds.guestDetailsLayoutCoOwnerAccessLabelContainer) as LinearLayout).setVisibleIfTrue(
                true
            )
            (getCachedView(ViewIds.guestDetailsLayoutEditOptions) as LinearLayout).setVisibleIfTrue(
                false
            )
            (getCachedView(ViewIds.guestDetailsLayoutCamera) as ConstraintLayout).setVisibleIfTrue(
                true
            )
        } else {
            (getCachedView(ViewIds.guestDetailsLayoutCoOwnerAccessLabelContainer) as LinearLayout).setVisibleIfTrue(
                false
            )
            (getCachedView(ViewIds.guestDetailsLayoutEditOptions) as LinearLayout).setVisibleIfTrue(
                true
            )
            (getCachedView(ViewIds.guestDetailsLayoutSharedDevices)!!.findViewById<TextView>(
                ViewIds.textViewValue
            )).text = viewModel.selectedDeviceNames.joinToString()
            (getCachedView(ViewIds.guestDetailsLayoutSharedDevices)!!.findViewById<TextView>(
                ViewIds.textViewTitle
            )).text = getString(R.string.shared_devices)
        }

        (getCachedView(ViewIds.guestDetailsBtnRemoveGuest) as MaterialButton).setText(
            viewModelDelegate.removeButtonText
        )

        (getCachedView(ViewIds.guestDetailsBtnRemoveGuest) as MaterialButton).setOnSafeClickListener {
            confirmRemoveGuest()
        }

        (getCachedView(ViewIds.coOwnerDetailsView) as ConstraintLayout).setVisibleIfTrue(
            features.isNewGuestFlowEnabled() && viewModelDelegate.currentGuestType != GuestDetailsViewModel.GuestKind.GUEST && guest is GuestUser.ActiveGuest
        )
    }

    private fun confirmRemoveGuest() {
        // Each kind gets its own dialog title and body, and every confirm button calls
        // removeGuest. Only the GUEST branch logs analytics, both for opening the dialog and for
        // confirming. The self-details branch puts the home name into the body instead of the
        // guest name.
        when (viewModelDelegate.currentGuestType) {
            GuestDetailsViewModel.GuestKind.GUEST -> {
                analytics.logSimpleEvent(AnalyticsCategory.MYQ_GUESTS, AnalyticsAction.DELETE_GUEST)
                messageHelper3.showTextDialog(
                    getString(R.string.guests_remove_guest_title),
                    getString(R.string.guests_remove_guest_body, guestName),
                    getString(R.string.Cancel),
                    getString(R.string.remove),
                    { _, _ -> },
                    { _, _ ->
                        analytics.logSimpleEvent(AnalyticsCategory.MYQ_GUESTS, AnalyticsAction.CONFIRM_DELETE_GUEST)
                        viewModelDelegate.removeGuest()
                    },
                )
            }
            GuestDetailsViewModel.GuestKind.CO_OWNER_INVITATION -> {
                messageHelper3.showTextDialog(
                    getString(R.string.guests_co_owner_remove_title),
                    getString(R.string.guests_remove_guest_body, guestName),
                    getString(R.string.Cancel),
                    getString(R.string.remove),
                    { _, _ -> },
                    { _, _ -> viewModelDelegate.removeGuest() },
                )
            }
            GuestDetailsViewModel.GuestKind.CO_OWNER_SELF_DETAILS -> {
                messageHelper3?.showTextDialog(
                    getString(R.string.guest_access_details_end_my_access_dialog_title),
                    getString(
                        R.string.guest_access_details_end_my_access_dialog_body,
                        getHomeName(),
                    ),
                    getString(R.string.Cancel),
                    getString(R.string.guest_access_details_end_my_access_dialog_button),
                    { _, _ -> },
                    { _, _ -> viewModelDelegate.removeGuest() },
                )
            }
        }
    }

    private fun openInviterDetails() {
        // Passes the guest itself to the next screen, which is pushed onto the same sequence.
        val args = InviterDetailsFragment.newInstance(guest)
        sequenceHost.pushFragment(args)
    }

    /**
     * with makes viewLifecycleOwner the receiver, so every observer stops when the view is
     * destroyed. This matches viewCache being cleared at the same point.
     */
    private fun bindViewModelObservers() = with(viewLifecycleOwner) {
        viewModelDelegate.isLoading.observe(this, ::updateProgress)
        viewModelDelegate.guestProfile.observe(this, ::bind)
        viewModelDelegate.actionResult.observe(this, ::handleSaveResult)
        viewModelDelegate.expired.observe(this, ::setResendVisible)
        viewModelDelegate.canSubmit.observe(this, ::setResendEnabled)
        viewModelDelegate.canEdit.observe(this, ::setSaveButtonVisible)
        viewModelDelegate.canSave.observe(this, ::setSaveButtonEnabled)
        viewModelDelegate.showError.observe(this, ::setSectionsInvalid)
        viewModelDelegate.periodLabel.observe(this, ::setAccessTypeText)
        // coOwnerLimitReached drives the upgrade outcome. true shows the max co-owner error, and
        // false moves on to the send-invite screen.
        inviteGuestViewModelDelegate.getCoOwnerLimitReached().observe(this, ::onMaxCoOwnersChanged)
    }

    private fun updateProgress(isLoading: Boolean) {
        messageHelper3.setLoadingVisible(isLoading)
    }

    /**
     * When form has errors we hide text that shows what is selected
     */
    private fun setSectionsInvalid(isInvalid: Boolean) {
        (getCachedView(ViewIds.guestDetailsLayoutSharedDevices) as View).setVisibleUnless(isInvalid)
        (getCachedView(ViewIds.guestDetailsLayoutTypeOfAccess) as ConstraintLayout).setVisibleUnless(isInvalid)
        (getCachedView(ViewIds.guestDetailsSeparator1) as View).setVisibleUnless(isInvalid)
        (getCachedView(ViewIds.guestDetailsSeparator2) as View).setVisibleUnless(isInvalid)
    }

    private fun setResendVisible(isVisible: Boolean) {
        (getCachedView(ViewIds.guestDetailsBtnResendInvitation) as MaterialButton).setVisibleIfTrue(
            isVisible
        )
    }

    private fun setResendEnabled(isEnabled: Boolean) {
        (getCachedView(ViewIds.guestDetailsBtnResendInvitation) as MaterialButton).isEnabled =
            isEnabled
    }

    private fun setSaveButtonVisible(isVisible: Boolean) {
        (getCachedView(ViewIds.guestDetailsBtnSave) as MaterialButton).setVisibleIfTrue(isVisible)
    }

    private fun setSaveButtonEnabled(isEnabled: Boolean) {
        (getCachedView(ViewIds.guestDetailsBtnSave) as Button).isEnabled = isEnabled
    }

    /**
     * true shows a dismiss-only error and keeps this screen. false pushes the send-invite screen
     * with the guest's id, full name and email. The cast in that branch throws unless guest is an
     * ActiveGuest, which is also the only kind for which setupViews shows the upgrade link.
     */
    private fun onMaxCoOwnersChanged(isMaxCoOwnersError: Boolean) {
        if (isMaxCoOwnersError) {
            messageHelper3.showPositiveDialogWithFormat(
                R.string.cannot_upgrade_to_co_owner,
                R.string.choose_co_owner_guest_error,
                R.string.OK,
                { di, _ -> di.dismiss() },
            )
        } else {
            sequenceHost.pushFragment(
                com.veldetro.myq.features.multiuser.invitation.send_invite.SendInviteFragment.newInstance(
                    true,
                    guest.id,
                    (guest as GuestUser.ActiveGuest).fullName,
                    guest.email,
                )
            )
        }
    }

    /**
     * requireView throws if the host's view does not exist yet. The title view is looked up on
     * every call, not taken from viewCache.
     */
    private fun updateToolbarTitle() {
        (sequenceHost.requireView().findViewById<View>(ViewIds.tbTitle) as TextView).setVisibleIfTrue(
            true
        )

        (sequenceHost.requireView().findViewById<View>(ViewIds.tbTitle) as TextView).text =
            viewModelDelegate.accountName
    }

    private fun handleSaveResult(event: GuestDetailsViewModel.GuestEvent) {
        // A failure with return code "400.100" shows a schedule error whose OK only dismisses, so
        // the user stays on this screen. Any other failure closes the sequence with result 0 once
        // OK is tapped. A removal closes with 5 for an enabled guest (via exitToHome) or 3
        // otherwise, an update closes with 3, and an extension closes with 4 after the success
        // dialog is confirmed.
        when (event) {
            is GuestDetailsViewModel.GuestEvent.Failure -> {
                if (event.returnCode == "400.100") {
                    messageHelper3.showPositiveDialogWithFormat(
                        R.string.send_invite_error_invalid_schedule_title,
                        R.string.send_invite_error_invalid_schedule_message,
                        R.string.OK,
                        { di, _ -> di.dismiss() },
                    )
                } else {
                    messageHelper3.showPositiveDialogWithFormat(
                        R.string.save_invite_error_cannot_save_right_now_title,
                        R.string.save_invite_error_cannot_save_right_now_message,
                        R.string.OK,
                        { _, _ -> sequenceHost.finishWithResult(0) },
                    )
                }
            }

            GuestDetailsViewModel.GuestEvent.Removed -> {
                if (guest.isEnabled) {
                    exitToHome()
                } else {
                    goToSummary()
                }
            }

            GuestDetailsViewModel.GuestEvent.Updated -> {
                goToSummary()
            }

            GuestDetailsViewModel.GuestEvent.Extended -> {
                showInviteSentDialog()
            }

        }
    }

    private fun showInviteSentDialog() {
        val dialog = SuccessDialogFragment(
            titleRes = R.string.invite_sent,
            onConfirm = { sequenceHost.finishWithResult(4) },
        )
        // Shown on the activity's fragment manager under the tag "invite_sent". The sequence is
        // closed only from the dialog's confirm callback.
        dialog.show(requireActivity().supportFragmentManager, "invite_sent")
    }

    /**
     * A co-owner that ended their own access notifies the home screen before the sequence closes.
     */
    private fun exitToHome() {
        // Only a co-owner ending their own access calls the activity, and the cast there throws
        // unless the host is a HomeTabsActivity. Every removal of an enabled guest then finishes
        // with result 5.
        if (viewModelDelegate.currentGuestType == GuestDetailsViewModel.GuestKind.CO_OWNER_SELF_DETAILS) {
            (activity as HomeTabsActivity).onOwnAccessEnded()
        }
        sequenceHost.finishWithResult(5)
    }

    private fun goToSummary() {
        sequenceHost.finishWithResult(3)
    }

    private fun setAccessTypeText(text: Int) {
        (getCachedView(ViewIds.guestDetailsTxtAccessType) as TextView).setText(text)
        (getCachedView(ViewIds.layoutAccessType)!!.findViewById<TextView>(ViewIds.textViewValue)).setText(
            text
        )
    }

    /**
     * Falls back to a localized default when the account name is empty. For example, an account
     * name of "" puts the default string into the end-my-access dialog body.
     */
    private fun getHomeName() = viewModelDelegate.accountName.ifEmpty { getString(R.string.myq_owner_home) }

    override fun getExitPrompt(): ScreenSequenceDialogFragment.ExitConfirmable.ExitPrompt {
        // An enabled guest gets no exit prompt. Otherwise the prompt is built with hasChanges(),
        // so whether the user is warned depends on unsaved edits in the details model.
        return if (guest.isEnabled) {
            ScreenSequenceDialogFragment.ExitConfirmable.ExitPrompt.NoExitPrompt()
        } else {
            ScreenSequenceDialogFragment.ExitConfirmable.ExitPrompt.GuestEditExitPrompt(viewModelDelegate.hasChanges())
        }
    }

    /**
     * Keyed by view id. Entries are valid only for the current view instance and are removed in
     * onDestroyView.
     */
    val viewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * A hit returns the stored view. A miss searches the current view, and a null result (no view
     * yet, or the id is not in the layout) is not cached, so a later call tries again. Callers
     * cast the result with as, which throws on null.
     */
    fun getCachedView(resourceId: Int): View? {
        var view = viewCache[resourceId]
        if (view == null) {
            view = getView()?.findViewById(resourceId)
            if (view != null) {
                viewCache[resourceId] = view
            }
        }
        return view
    }

    companion object {

        /**
         * The key newInstance writes and onViewCreated reads. Both sides must use the same key for
         * the guest to arrive.
         */
        private const val extraGuest = "extra_guest"

        /**
         * Uses the no-arg constructor, so features keeps its default. The guest travels in the
         * arguments Bundle as a Serializable.
         */
        fun newInstance(guest: GuestUser) = GuestDetailsFragment().apply {
            arguments = Bundle().apply {
                putSerializable(extraGuest, guest)
            }
        }
    }
}
