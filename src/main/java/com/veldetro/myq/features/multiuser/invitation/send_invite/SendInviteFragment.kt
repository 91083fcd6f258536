/*
 * Drives the last step of a guest invitation, where the user sends a new invite or confirms
 * upgrading a guest to co-owner, depending on an argument set in newInstance. The action button
 * first scrolls the terms into view and only submits once nothing remains below. A click logs
 * analytics and calls submitStep on the view model taken from the sequence host. LiveData
 * observers then show a success dialog, an error, the loading state, or navigation home. The
 * scroll listener is attached in onResume and removed in onPause, and the binding exists only
 * between onCreateView and onDestroyView.
 */
package com.veldetro.myq.features.multiuser.invitation.send_invite

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.databinding.SendInviteBinding
import com.veldetro.myq.common.MyQBaseActivity
import com.veldetro.myq.dialog.SuccessDialogFragment
import com.veldetro.myq.features.multiuser.invitation.ScreenSequenceDialogFragment
import com.veldetro.myq.features.multiuser.invitation.ScreenSequenceDialogFragment.ExitConfirmable
import com.veldetro.myq.features.multiuser.invitation.abstraction.BaseHeaderSequenceFragment
import com.veldetro.myq.features.multiuser.invitation.guest_details.GuestDetailsViewModel
import com.veldetro.myq.features.multiuser.invitation.guest_details.GuestDetailsViewModel.InviteUpdateState
import com.veldetro.myq.features.multiuser.invitation.guest_details.GuestDetailsViewModel.InviteUpdateState.Failure
import com.veldetro.myq.features.multiuser.invitation.guest_details.GuestDetailsViewModel.InviteUpdateState.Success
import com.veldetro.myq.features.multiuser.invitation.guest_details.GuestDetailsViewModel.SendStatus
import com.veldetro.myq.features.multiuser.invitation.guest_details.GuestDetailsViewModel.SendStatus.SendError
import com.veldetro.myq.features.multiuser.invitation.guest_details.GuestDetailsViewModel.SendStatus.SendSuccess
import com.veldetro.myq.features.multiuser.invitation.guest_details.GuestDetailsViewModel.Step
import com.veldetro.myq.main.HomeTabsActivity
import com.veldetro.myq.view.setVisibleIfTrue
import com.veldetro.utils.showDialogSafely
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.helpers.DialogHelper2
import myq.sdk.common.misc.utils.feature.FeatureFlags
import myq.sdk.data.model.AccountRole
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.external.api.AnalyticsApi
import myq.sdk.internal.api.tracker.kochava.KochavaTracker
import myq.sdk.internal.api.tracker.other.InvitationIdProvider
import android.view.ViewTreeObserver.OnScrollChangedListener

class SendInviteFragment : BaseHeaderSequenceFragment<GuestDetailsViewModel>(), OnScrollChangedListener, ExitConfirmable {

    private var _binding: SendInviteBinding? = null

    /**
     * Throws if read before onCreateView or after onDestroyView, so only view-lifecycle code may
     * use it.
     */
    private val binding: SendInviteBinding
        get() = requireNotNull(_binding)

    private val api: AnalyticsApi = ApiRegistry.trackerApi
    private val featureFlags: FeatureFlags = MyQTools.features

    override val analyticsScreen: AnalyticsEvents.AnalyticsScreen
        get() = AnalyticsEvents.AnalyticsScreen.MYQ_GUESTS_SEND_INVITATION
    /**
     * Taken from the sequence host on first access rather than created by this fragment.
     */
    override val viewModel: GuestDetailsViewModel by lazy { sequenceHost.inviteGuestViewModel }
    override fun getExitPrompt(): ExitConfirmable.ExitPrompt = ExitConfirmable.ExitPrompt.InviteGuestQuitPrompt()

    override fun setupViewModel() {
        // Tells the view model which step this screen is on, chosen only by the upgrade argument.
        viewModel.step = if (isUpgradeCoOwner) Step.UPGRADE_TO_CO_OWNER else Step.SEND_INVITE
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = SendInviteBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the add in onResume so the listener is never registered twice and does not
        // fire while paused.
        binding.scrollContainer.viewTreeObserver?.removeOnScrollChangedListener(this)
    }

    override fun onResume() {
        super.onResume()
        binding.scrollContainer.viewTreeObserver.addOnScrollChangedListener(this)
    }

    /**
     * Every scroll re-checks whether content remains below, which switches the button between
     * scrolling and submitting.
     */
    override fun onScrollChanged() {
        updateSendButtonState()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViews()
        observeViewModel()
    }

    private fun observeViewModel() {
        viewModel.getSendStateLive().observe(viewLifecycleOwner) { sendStatus: SendStatus -> handleSendResult(sendStatus) }
        viewModel.getLoadingLive().observe(viewLifecycleOwner) { loading: Boolean -> handleLoadingState(loading) }
        viewModel.getNavigateToCoOwner().observe(viewLifecycleOwner) { x: Unit -> handleNavigateHome(x) }
        viewModel.getSubtitleState().observe(viewLifecycleOwner) { inviteUpdateState: InviteUpdateState -> handleShareResult(inviteUpdateState) }
    }

    private fun handleSendResult(sendStatus: SendStatus) {
        if (sendStatus is SendSuccess) {
            showInviteSentDialog(sendStatus.hasMissingDevices)
        } else if (sendStatus is SendError) {
            showError(sendStatus.titleRes, sendStatus.messageRes)
        }
    }

    private fun handleLoadingState(loading: Boolean) {
        // Disabled while loading so a second tap cannot submit again during a request.
        binding.actionButton.isEnabled = !loading
        messageHelper.setLoadingVisibleObject(loading)
    }

    private fun handleNavigateHome(x: Unit) {
        // Does nothing unless the host is HomeTabsActivity.
        if (activity is HomeTabsActivity) {
            (activity as HomeTabsActivity).navigateHome()
        }
    }

    private fun handleShareResult(inviteUpdateState: InviteUpdateState) {
        // A successful update shows a toast and closes the screen; a failure shows the titled
        // error.
        if (inviteUpdateState is Success) {
            messageHelper.showContextToast(activity, getString(R.string.access_updated))
            sequenceHost.closeScreen(
                    0)
        } else if (inviteUpdateState is Failure) {
            showError(inviteUpdateState.titleRes, inviteUpdateState.messageRes)
        }
    }

    private fun onSendClicked(view: View) {
        // The tag holds the label resource set by updateSendButtonState. While it is scroll_down,
        // a click only scrolls to the bottom, and the resulting scroll event relabels the button.
        if (view.tag == R.string.scroll_down) {
            binding.scrollContainer.fullScroll(View.FOCUS_DOWN)
        } else {
            // An upgrade logs the confirmation with fullName as the string value, while a new
            // invite logs a send event with a generated invitation id.
            if (isUpgradeCoOwner) { 
                val bundle = Bundle()
                bundle.putString(AnalyticsEvents.AnalyticsParam.STRING_VALUE.value, viewModel.fullName)
                api.logEventWithBundle(AnalyticsEvents.AnalyticsCategory.MYQ_GUESTS, AnalyticsEvents.AnalyticsAction.CONFIRM_UPGRADE_TO_COOWNER, bundle)
            } else {
                // The id may be null, and then null is passed as the last argument.
                val inviteId = api.invitationIdProvider.createAddGuestId(InvitationIdProvider.GuestAction.SHARE_NOW_TO_ADD_GUEST)
                val inviteIdStr = inviteId?.toString()

                api.logSelectContentEvent(AnalyticsEvents.AnalyticsCategory.MYQ_GUESTS, AnalyticsEvents.AnalyticsAction.SEND_INVITATION, null, null, null, inviteIdStr)
            }
            //kochava event
            api.kochavaTracker.trackScreen(KochavaTracker.EventName.GUEST_INVITE_SENT.value)

            // Called after analytics are logged; the outcome arrives later through the observers
            // set in observeViewModel.
            viewModel.submitStep()
        }
    }

    private fun setupViews() {

        if (isUpgradeCoOwner) {
            // In upgrade mode the guest data comes from the arguments, defaulting to empty
            // strings, and is set before guestNameAndEmail is read below.
            viewModel.firstName = requireArguments().getString(KEY_NAME, "")
            viewModel.email = requireArguments().getString(KEY_EMAIL, "")
            viewModel.fullName = requireArguments().getString(GUEST_ID, "")
        }

        binding.actionButton.setOnClickListener { onSendClicked(it) }

        binding.inviteTitle.text = viewModel.guestNameAndEmail
        // Posted so the first label is computed after the scroll container has laid out; earlier,
        // canScrollVertically would not reflect the content.
        binding.scrollContainer.post { onLayoutReady() }

        // Co-owner copy applies both to upgrades and to new invites whose selected role is
        // CoOwner.
        if (isUpgradeCoOwner || viewModel.userRole == AccountRole.RoleType.CoOwner) {
            configureCoOwnerTexts()
        }

        // The copy names the button the user will press: confirm for an upgrade, send otherwise.
        binding.inviteCodeText.text =
                getString(R.string.send_invite_this_feature_not_intended_for_guests_copy, getString(if (isUpgradeCoOwner) R.string.confirm else R.string.send))
    }

    private fun onLayoutReady() {
        updateSendButtonState()
    }

    /**
     * Scrolling takes precedence. In upgrade mode with content below, the label is scroll_down;
     * once the bottom is reached it becomes upgrade_co_owner_confirm_button, and for a new invite
     * it becomes Send.
     */
    private fun getSendButtonLabel(canScroll: Boolean): Int {
        return if (canScroll) {
            R.string.scroll_down
        } else if (isUpgradeCoOwner) {
            R.string.upgrade_co_owner_confirm_button
        } else {
            R.string.Send
        }
    }

    /**
     * Evaluated on every access, so it throws if the fragment is detached or the host is not a
     * MyQBaseActivity.
     */
    private val messageHelper get() : DialogHelper2 = (activity as MyQBaseActivity).messageHelper


    private fun showDeviceListDelayed(activity: FragmentActivity) {
        // Waits 300 ms before opening the device list.
        Handler().postDelayed({
            openDeviceList(activity)
        }, 300)
    }

    /**
     * Shown on the activity's fragment manager, so it does not depend on this fragment staying
     * attached.
     */
    private fun openDeviceList(activity: FragmentActivity) {
        val nextView: ScreenSequenceDialogFragment =
            ScreenSequenceDialogFragment.newInstance(ScreenSequenceDialogFragment.SupportedSequence.AlertsOverview)
        nextView.showDialogSafely(activity.supportFragmentManager, "fragment_device_list")
    }

    private fun showInviteSentDialog(showDeviceList: Boolean) {
        // Skipped when detached. The activity is captured once so the callbacks below use it even
        // if the fragment is gone when they run.
        if (context != null) {
            val activity = requireActivity()
            // One callback closes the sequence screen; the other opens the device list only when
            // the send result reported missing devices.
            val inviteSent: SuccessDialogFragment = SuccessDialogFragment(
                R.string.invite_sent,
                { sequenceHost.closeScreen(2) },
                {
                    if (showDeviceList) {
                        showDeviceListDelayed(activity)
                    }
                }
            )
            inviteSent.showDialogSafely(activity.supportFragmentManager, "invite_send")
        }
    }

    private fun showError(titleRes: Int, messageRes: Int) {
        // The helper takes the message before the title.
        sequenceHost.sharedHelper.showErrorWithTitle(activity, getString(messageRes), getString(titleRes))
    }

    private fun configureCoOwnerTexts() {
        binding.sendInviteTxtManageGuestsTitle.setVisibleIfTrue(true)
        binding.sendInviteTxtManageGuestsDescription.setVisibleIfTrue(true)

        // An upgrade hides the share-access description, while a new co-owner invite shows it with
        // the granting-access copy.
        if (isUpgradeCoOwner) {
            binding.sendInviteTxtShareAccessDescription.setVisibleIfTrue(false)
        } else {
            binding.sendInviteTxtShareAccessDescription.setVisibleIfTrue(true)
            binding.sendInviteTxtShareAccessDescription.setText(R.string.send_invite_granting_coowner_access_copy)
        }

        binding.inviteFooterText.setText(R.string.send_invite_co_owners_will_have_access_copy)
        binding.inviteDescription.setText(R.string.send_invite_co_owners_will_be_able_to_view_history_copy)
        binding.sendInviteTxtWhatIsNotSharedDetails.setVisibleIfTrue(true)

        binding.sendInviteTxtWhatIsNotShared.setVisibleIfTrue(true)
        binding.sendInviteTxtWhatIsNotShared.setText(R.string.send_invite_whats_not_shared_copy)

        binding.inviteFooterText.setText(R.string.send_invite_co_owners_will_have_access_copy_with_cameras)
    }

    /**
     * Read once from the required arguments; getBoolean yields false when the key is absent.
     */
    private val isUpgradeCoOwner: Boolean by lazy {
        requireArguments().getBoolean(ARG_UPGRADE_CO_OWNER)
    }

    private fun updateSendButtonState() {
        // canScrollVertically(1) is true while content remains below the visible area.
        val buttonLabel = getSendButtonLabel(binding.scrollContainer.canScrollVertically(1))
        val actionButton = binding.actionButton
        actionButton.setText(buttonLabel)
        // Stored so onSendClicked can tell whether the button currently scrolls or submits.
        actionButton.tag = buttonLabel
    }

    companion object Factory {
        private const val ARG_UPGRADE_CO_OWNER = "upgrade_co_owner"

        private const val GUEST_ID = "guest_id"
        private const val KEY_NAME = "name"
        private const val KEY_EMAIL = "email"

        /**
         * Name, email and guest id default to empty strings, so new-invite callers can pass only
         * the flag.
         */
        fun newInstance(
            upgradeCoOwner: Boolean, guestId: String = "", name: String = "",
            email: String = ""
        ): SendInviteFragment {
            val fragment = SendInviteFragment()
            val args = Bundle()
            args.putBoolean(ARG_UPGRADE_CO_OWNER, upgradeCoOwner)
            args.putString(KEY_NAME, name)
            args.putString(KEY_EMAIL, email)
            args.putString(GUEST_ID, guestId)
            fragment.arguments = args
            return fragment
        }
    }
}
