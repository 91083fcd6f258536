package com.veldetro.myq.features.multiuser.invitation

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModelProviders
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.common.MyQBaseActivity
import com.veldetro.myq.features.activity_zones.ActivityZonesLearnMoreFragment
import com.veldetro.myq.features.activity_zones.ActivityZonesViewModel
import com.veldetro.myq.features.alerts.AlertNotificationSetupFragment
import com.veldetro.myq.features.alerts.AlertSetupViewModel
import com.veldetro.myq.features.alerts.ChangeEmailFragment
import com.veldetro.myq.features.alerts.DeviceSelectFragment
import com.veldetro.myq.features.alerts.DeviceSelectViewModel
import com.veldetro.myq.features.alerts.prompt.AlertSetUpPromptFragment as AlertPromptFragment
import com.veldetro.myq.features.dealer.ConfirmDealerFragment
import com.veldetro.myq.features.dealer.ContactInfoFragment
import com.veldetro.myq.features.dealer.FindDealerFragment
import com.veldetro.myq.features.dealer.FindDealerViewModel
import com.veldetro.myq.features.devicehealth.DeviceStatusFragment
import com.veldetro.myq.features.devicehealth.ConfirmDealerFragment as DiagnosticsConfirmDealerFragment
import com.veldetro.myq.features.devicehealth.DiagnosticsViewModel
import com.veldetro.myq.features.devicehealth.ReviewHealthReportFragment
import com.veldetro.myq.features.devicehealth.ReviewYourInfoFragment
import com.veldetro.myq.features.devicehealth.SetExpectationsFragment
import com.veldetro.myq.features.multiuser.guest.GuestDetailsFragment
import com.veldetro.myq.features.multiuser.guest.GuestUser
import com.veldetro.myq.features.multiuser.invitation.abstraction.BaseHeaderSequenceFragment
import com.veldetro.myq.features.multiuser.invitation.choose_access.ChooseAccessFragment
import com.veldetro.myq.features.multiuser.invitation.guest_details.GuestDetailsViewModel
import com.veldetro.myq.features.multiuser.invitation.guest_details.GuestDetailsViewModelFactory
import com.veldetro.myq.features.multiuser.invitation.inviter_details.InviterDetailsFragment
import com.veldetro.myq.features.pins.PinsFragment
import com.veldetro.myq.features.scheduling.EditScheduleFragment
import com.veldetro.myq.features.scheduling.SelectDevicesFragment2 as NewScheduleFragment
import com.veldetro.myq.features.scheduling.ScheduleSelectDevicesFragment
import com.veldetro.myq.features.scheduling.ScheduleSetupViewModel
import com.veldetro.myq.features.setup.pin.PinSetupFragment
import com.veldetro.myq.helpers.FragmentNavigator
import com.veldetro.myq.view.setVisibleIfTrue
import com.veldetro.utils.FragmentContactPicker
import com.veldetro.utils.applyBottomSheetHeight
import com.veldetro.utils.hideKeyboardFromFragment
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.android.synthetic.main.fragment_screen_sequence.*
import kotlinx.android.synthetic.main.fragment_screen_sequence.view.*
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.helpers.DialogHelper
import myq.sdk.common.misc.helpers.DialogHelper2
import myq.sdk.common.misc.utils.identity
import myq.sdk.data.model.DeviceInfo2 as Alert
import myq.sdk.data.model.AutomationRule
import myq.sdk.data.model.DealerRecord
import myq.sdk.data.model.PinInfo
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.external.api.AnalyticsApi
import myq.sdk.internal.api.tracker.other.InvitationIdProvider.GuestAction
import java.io.Serializable

/**
 * Data-driven fragment pager that hosts one or more BaseHeaderSequenceFragment screens sequentially.
 * @property resultListener Listener to process result code from show/hide and/or complete this screen sequence.
 * @property supportedSequence The specific details used to create the first screen to show in the sequence.
 * @property screenHelper Helper for showing replacement screen or popping back the current screen.
 */
class ScreenSequenceDialogFragment : BottomSheetDialogFragment() {

    companion object Factory {

        /**
         * @param supportedSequence Data object that doubles to describe which sequence/flow to perform.
         * @param listener Simple consumer used to know which result code came from a fragment dismissal
         */
        @JvmStatic
        fun newInstance(
            supportedSequence: SupportedSequence,
            listener: DismissListener? = null
        ): ScreenSequenceDialogFragment {
            val fragment = ScreenSequenceDialogFragment()
            val bundle = Bundle()
            // This key must match the one read back in supportedSequence. The value is stored as
            // Serializable, so every payload inside it must serialize too.
            bundle.putSerializable("key_supported_screen", supportedSequence)
            fragment.arguments = bundle
            // The listener lives only in this field, not in the arguments. If the framework
            // re-creates the fragment from its arguments, the field starts as null and onDismiss
            // reports to nobody.
            fragment.resultListener = listener
            return fragment
        }
    }

    /**
     * This stays 0 unless finishWithResult ran. Any other dismissal hands 0 to the listener.
     */
    private var resultCode = 0

    private var resultListener: DismissListener? = null

    /**
     * The cast throws if the current child is not a BaseHeaderSequenceFragment or if no screen is
     * shown yet. Only call this after showInitialScreen.
     */
    private val curFrag: BaseHeaderSequenceFragment<*>
        get() = screenHelper.getCurrentFragment() as BaseHeaderSequenceFragment<*>

    private val analytics: AnalyticsApi = ApiRegistry.trackerApi

    /**
     * This is lazy because childFragmentManager is only usable once the fragment is attached.
     */
    private val screenHelper by lazy {
        FragmentNavigator(childFragmentManager, R.id.screen_sequence_frame)
    }

    /**
     * Helper to manage the activity's onActivityResult, allowing fragment to register for and perform activity actions
     */
    private val activityResultHelper = FragmentContactPicker(this)

    /**
     * The view models below are scoped to this dialog fragment, so every screen in the sequence
     * shares one instance that lives until the sheet is destroyed. They are public so child
     * screens can reach them.
     */
    val inviteGuestViewModel: GuestDetailsViewModel by lazy {
        val repoFactory = GuestDetailsViewModelFactory(
            contactPicker = activityResultHelper,
            accountApi = ApiRegistry.accountApi,
            profileApi = ApiRegistry.profileApi,
            invitationApi = ApiRegistry.invitationApi,
            guestApi = ApiRegistry.guestApi,
            invitationTracker = analytics.invitationTracker,
            invitationMcdpTracker = analytics.guestInvitationTracker
        )
        // The factory only matters the first time this owner asks for the model. Later calls
        // return the existing instance.
        ViewModelProviders.of(this, repoFactory).get(GuestDetailsViewModel::class.java)
    }

    // region ViewModel instances
    val deviceSelectViewModel by lazy {
        ViewModelProviders.of(this).get(DeviceSelectViewModel::class.java)
    }

    val learnMoreViewModel by lazy {
        ViewModelProviders.of(this).get(ActivityZonesViewModel::class.java)
    }

    val alertNotificationSetupViewModel by lazy {
        ViewModelProviders.of(this).get(AlertSetupViewModel::class.java)
    }

    val createScheduleViewModel by lazy {
        ViewModelProviders.of(this).get(ScheduleSetupViewModel::class.java)
    }

    val findDealerViewModel by lazy {
        ViewModelProviders.of(this).get(FindDealerViewModel::class.java)
    }

    val healthReportViewModel by lazy {
        ViewModelProviders.of(this).get(DiagnosticsViewModel::class.java)
    }
    // endregion

    val supportedSequence: SupportedSequence by lazy {
        // requireArguments throws if the fragment was built without newInstance. A missing or
        // mismatched key fails here with a cast error.
        requireArguments().getSerializable("key_supported_screen") as SupportedSequence
    }

    val sharedHelper: DialogHelper
        get() = DialogHelper.getInstance()

    /**
     * This requires the hosting activity to be a MyQBaseActivity; any other host fails the cast.
     */
    val messageHelper: DialogHelper2
        get() = (activity as MyQBaseActivity).messageHelper

    /**
     * Push fragment onto the stack; meant to be used as a replace.
     * @see [replaceFragment]
     */
    fun pushFragment(frag: BaseHeaderSequenceFragment<*>) {
        screenHelper.replaceFragment(frag)
    }

    private fun canGoBack() = screenHelper.hasBackStackEntries()

    /**
     * Update state of top bar's back button and/or close (X) button
     */
    fun updateToolbar(closeBtnFocus: Boolean = false, noBack: Boolean = false, forceBack: Boolean = false) {
        // noBack overrides both the back stack and forceBack. Empty stack with forceBack gives
        // visible; the same with noBack gives hidden.
        val showBack = (canGoBack() || forceBack) && !noBack
        requireView().apply {
            toolbar.backVisible = showBack
            toolbar.closeVisible = closeBtnFocus
        }
    }

    /**
     * Called by each screen on start: the close (X) button shows while the screen's header is
     * enabled, and a transitioning screen keeps its back button even with nothing to go back to.
     */
    fun configureHeader(isHeaderEnabled: Boolean, isTransitioning: Boolean) =
        updateToolbar(closeBtnFocus = isHeaderEnabled, forceBack = isTransitioning)

    /**
     * Update state of top bar title when needed
     */
    fun updateTitle() {
        val str = curFrag.viewModel.subtitle
        tbTitle.apply {
            text = str
            // The title view is hidden when the current screen's subtitle is empty.
            setVisibleIfTrue(str.length > 0)
        }
    }

    /**
     * @param result Result code handed to the dismiss listener; 1 marks a close by the user, which is tracked
     * and may show the screen's exit prompt first.
     */
    fun closeScreen(result: Int = 1) {
        // track a close event for the current screen
        val fragment = screenHelper.getCurrentFragment()

        // Only result 1 counts as a user close. Any other code skips close tracking and the exit
        // prompt, and the sheet finishes at once.
        if (result == 1) {

            // if AnalyticsTracked, use it custom impl for closing screen
            if (fragment is AnalyticsTracked) {

                // A screen's own AnalyticsTracked category and action take priority over the
                // type-based mapping below.
                analytics.logSimpleEvent(fragment.category, fragment.action)
            } else {

                // else, use simpler impl
                val category = when {

                    // The first matching branch wins. Unlisted screen types fall back to
                    // MYQ_GUESTS.
                    fragment is AlertNotificationSetupFragment
                            || fragment is AlertPromptFragment -> AnalyticsCategory.ALERT_MANAGEMENT

                    fragment is ConfirmDealerFragment -> AnalyticsCategory.MY_DEALER

                    fragment is FindDealerFragment -> AnalyticsCategory.ADD_A_NEW_DEALER

                    fragment is DeviceStatusFragment
                            || fragment is SetExpectationsFragment
                            || fragment is ReviewHealthReportFragment
                            || fragment is DiagnosticsConfirmDealerFragment
                            || fragment is ReviewYourInfoFragment
                            || fragment is ContactInfoFragment -> AnalyticsCategory.MYQ_DIAGNOSTICS
                    else -> AnalyticsCategory.MYQ_GUESTS
                }

                analytics.logSimpleEvent(category, AnalyticsAction.CLOSE)
            }
        }

        // This is logged for every result code, not only user closes.
        if (fragment is DeviceSelectFragment || fragment is AlertNotificationSetupFragment) {
            analytics.invitationIdProvider.createAddGuestId(GuestAction.ADD_GUEST_TO_ADD_ALERT)
        }

        // if ExitConfirmable and there is a confirm-prompt, show it; otherwise close screen
        if (fragment is ExitConfirmable) {
            val exitPrompt = fragment.getExitPrompt()
            // The confirmation dialog appears only for a user close whose prompt has confirmation
            // enabled. Otherwise the sheet closes immediately.
            if (result == 1 && exitPrompt.isConfirmEnabled) {

                if (fragment is ConfirmDealerFragment) {
                    analytics.logStartEvent(
                        AnalyticsCategory.MY_DEALER, AnalyticsAction.DEALER_FLOW_EXIT_ALERT
                    )
                }

                if (fragment is ContactInfoFragment) {
                    analytics.logStartEvent(
                        AnalyticsCategory.MYQ_DIAGNOSTICS,
                        AnalyticsAction.DEALER_FLOW_UPDATE_PROFILE_EXIT_ALERT
                    )
                }

                // The Cancel button only logs, so the sheet stays open on the same screen. Exit
                // logs and then finishes with the original result.
                messageHelper.showDialogWithButtons(exitPrompt.titleRes, exitPrompt.messageRes,
                    R.string.Cancel, R.string.Exit,
                    DialogInterface.OnClickListener { _, _ ->
                        when (fragment) {
                            is AlertNotificationSetupFragment -> analytics.logSimpleEvent(
                                AnalyticsCategory.ALERT_MANAGEMENT, AnalyticsAction.CANCEL
                            )

                            is ConfirmDealerFragment -> analytics.logSimpleEvent(
                                AnalyticsCategory.MY_DEALER, AnalyticsAction.CANCEL
                            )
                        }
                    },
                    DialogInterface.OnClickListener { _, _ ->
                        when (fragment) {
                            is AlertNotificationSetupFragment -> {
                                analytics.logSimpleEvent(
                                    AnalyticsCategory.ALERT_MANAGEMENT, AnalyticsAction.EXIT
                                )
                            }

                            is ConfirmDealerFragment -> {
                                analytics.logSimpleEvent(
                                    AnalyticsCategory.MY_DEALER, AnalyticsAction.EXIT
                                )
                            }

                            is ReviewHealthReportFragment,
                            is DiagnosticsConfirmDealerFragment,
                            is ReviewYourInfoFragment,
                            is ContactInfoFragment -> {
                                analytics.logSimpleEvent(
                                    AnalyticsCategory.MYQ_DIAGNOSTICS,
                                    AnalyticsAction.CONFIRM_EXIT_FLOW
                                )
                            }

                            else -> analytics.logSimpleEvent(
                                AnalyticsCategory.MYQ_GUESTS, AnalyticsAction.CONFIRM_EXIT_FLOW
                            )
                        }
                        // Finishing comes after the exit analytics, so the event is sent before
                        // the dialog dismisses.
                        finishWithResult(result)
                    })
            } else {
                finishWithResult(result)
            }
        } else {
            finishWithResult(result)
        }
    }

    /**
     * "Go back"
     */
    private fun commitBackPress() {
        // let the current screen handle the back press
        curFrag.closeInvitation()
    }

    fun handleBack() {
        // Only the dealer confirmation screen records a back action.
        if (screenHelper.getCurrentFragment() is ConfirmDealerFragment) {
            analytics.logSimpleEvent(AnalyticsCategory.MY_DEALER, AnalyticsAction.BACK)
        }
        hideKeyboardFromFragment()
        // This is public so screens can step back themselves. The keyboard is hidden first so it
        // does not linger over the previous screen.
        screenHelper.popBackStack()
    }

    fun finishWithResult(result: Int) {
        // The code is stored before dismissing because onDismiss reads it to inform the listener.
        resultCode = result
        hideKeyboardFromFragment()
        // Allowing state loss lets a close from a dialog callback succeed even after the host
        // saved its state.
        dismissAllowingStateLoss()
    }

    private fun showInitialScreen() {
        // This when is an expression over a sealed class, so a new SupportedSequence type will not
        // compile until it maps to a first screen here.
        val frag = when (val sequence = supportedSequence) {
            is SupportedSequence.InviterEntry -> {
                // Reading inviterViewModel here creates it with its repository factory if no
                // screen has yet.
                if (inviteGuestViewModel.canUpgrade) {
                    InviterDetailsFragment.newInstance()
                } else {
                    ChooseAccessFragment.newInstance(false)
                }
            }
            is SupportedSequence.ChooseAccessEntry -> ChooseAccessFragment.newInstance(false, true)
            is SupportedSequence.AlertsOverview -> DeviceSelectFragment.newInstance()
            is SupportedSequence.ActivityZonesEntry -> ActivityZonesLearnMoreFragment.newInstance()
            is SupportedSequence.AlertDetailEntry -> AlertNotificationSetupFragment.newInstance(sequence.alert)
            is SupportedSequence.GuestDetailEntry -> GuestDetailsFragment.newInstance(sequence.guest)
            is SupportedSequence.ScheduleEmptyEntry -> ScheduleSelectDevicesFragment.newInstance()
            is SupportedSequence.ScheduleDetailEntry -> EditScheduleFragment.newInstance(sequence.schedule)
            is SupportedSequence.ScheduleNewEntry -> NewScheduleFragment.create()
            is SupportedSequence.AlertPromptEntry -> AlertPromptFragment.create()
            is SupportedSequence.DealerFlowEntry -> FindDealerFragment.newInstance(sequence.flowType, sequence.isEnabled)
            is SupportedSequence.DealerDetailEntry -> ConfirmDealerFragment.newInstance(sequence.flowType, sequence.selectedDealer)
            is SupportedSequence.DeviceHealthEntry -> DeviceStatusFragment()
            is SupportedSequence.DiagnosticsEntry -> ContactInfoFragment()
            is SupportedSequence.GuestUsernameEntry -> ChangeEmailFragment.newInstance(sequence.username)
            is SupportedSequence.PinSetupEntry -> PinSetupFragment.Factory.create(
                upgradeCoOwner = false,
                isDeviceSettingsFlow = true,
                pinInfo = sequence.pinInfo
            )
            is SupportedSequence.PinsEntry -> PinsFragment.create()
        }

        screenHelper.showFragment(frag).identity()
    }

    // region helpers
    /**
     * Set up toolbar instances to handle back and close (X) button
     */
    private fun setupViews(view: View) {
        view.toolbar.apply {
            onBackButtonClicked = ::commitBackPress
            // The close button always passes 1, so it gets close tracking and any exit prompt.
            onCloseButtonClicked = { closeScreen(1) }
        }
    }

    private fun configureSheet() {
        applyBottomSheetHeight()
        // Not cancelable means outside taps cannot dismiss the sheet. Closing always goes through
        // closeScreen or finishWithResult.
        isCancelable = false
    }
    // endregion

    // region lifecycle methods
    override fun onCreateDialog(savedInstanceState: Bundle?) =
        object : BottomSheetDialog(requireContext(), theme) {
            override fun onBackPressed() {
                // With no earlier screen, back acts like the close button. Otherwise the current
                // screen decides how to step back.
                if (screenHelper.isBackStackEmpty()) {
                    closeScreen(1)
                } else {
                    commitBackPress()
                }
            }
        }.apply {
            // The window animation style is applied once the sheet is shown, so it governs later
            // transitions rather than the opening one.
            setOnShowListener {
                window?.setWindowAnimations(
                    R.style.Animation_MyQ_BottomSheetDialog_NoEnterAnim
                )
            }
        }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Sizing and the non-cancelable flag are set before the first screen is placed. The view,
        // and with it the screen frame, already exists at this point.
        configureSheet()
        if (savedInstanceState == null) showInitialScreen()
    }

    /**
     * Activity results, such as a picked contact, arrive at this fragment and are passed on to the
     * contact picker.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // forward the results to activityResultHelper for processing
        activityResultHelper.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_screen_sequence, container, false).apply(::setupViews)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The listener runs on every dismissal, with whatever result code was last stored.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        resultListener?.also {
            it(this@ScreenSequenceDialogFragment, resultCode)
        }
    }
    // endregion

    // region types
    /**
     * Listener object to respond to this object's final result code.
     * @param screenSequence The sequence object reused.
     * @param resultCode A code indicating the absolute result of the complete experience. Code is provided by caller.
     */
    fun interface DismissListener {
        /**
         * Because this is an operator, a listener is called like a function, as onDismiss does.
         */
        operator fun invoke(screenSequence: ScreenSequenceDialogFragment, resultCode: Int)
    }

    /**
     * Fragment should implement this interface to specify its own unique
     * confirm exit prompt.
     */
    interface ExitConfirmable {
        fun getExitPrompt(): ExitPrompt

        /**
         * The exit prompt for an ExitConfirmable screen. Encapsulates which strings to show in the dialog in title/message,
         * and whether or not to proceed with the confirmation prompt, or simply close the window.
         * @property isConfirmEnabled Indicates whether the screen's fragment should show a closing confirmation dialog.
         * @property titleRes The dialog's title string.
         * @property messageRes The dialog's message string.
         */
        sealed class ExitPrompt(
            val isConfirmEnabled: Boolean,
            @StringRes val titleRes: Int = 0,
            @StringRes val messageRes: Int = 0
        ) {
            /**
             * Leaving the invite flow always asks for confirmation.
             */
            class InviteGuestQuitPrompt : ExitPrompt(true,
                R.string.invite_guest_quit_invite, R.string.invite_guest_quit_message)

            class GuestEditExitPrompt(confirmEnable: Boolean) : ExitPrompt(confirmEnable,
                R.string.exit_without_saving, R.string.edit_guest_quit_message)

            class AlertSettingsExitPrompt(confirmEnable: Boolean) : ExitPrompt(confirmEnable,
                R.string.exit_without_saving, R.string.setup_alert_notifications_changes_message)

            class AlertNotificationsExitPrompt(confirmEnable: Boolean) : ExitPrompt(confirmEnable,
                R.string.exit_without_saving, R.string.setup_alert_notifications_changes_message)

            class AlertNotificationsAltExitPrompt(confirmEnable: Boolean) : ExitPrompt(confirmEnable,
                R.string.exit_without_saving, R.string.setup_alert_notifications_changes_message)

            class FindDealerExitPrompt(confirmEnable: Boolean) : ExitPrompt(confirmEnable,
                R.string.exit_without_saving, R.string.find_dealer_changes_message)

            class HealthReportExitPrompt(confirmEnable: Boolean) : ExitPrompt(confirmEnable,
                R.string.exit_without_saving, R.string.health_report_will_not_be_sent_message)

            class ContactInfoExitPrompt(confirmEnable: Boolean) : ExitPrompt(confirmEnable,
                R.string.exit_without_saving, R.string.contact_info_exit_without_saving)

            /**
             * Leaving PIN editing always asks for confirmation.
             */
            class EditPinExitPrompt : ExitPrompt(true,
                R.string.edit_pin_quit_title, R.string.edit_pin_quit_message)

            /**
             * The title and message stay 0 here, which is only valid because confirmation is off
             * and the dialog is never shown.
             */
            class NoExitPrompt : ExitPrompt(false)
        }
    }

    /**
     * Fragment should implement this interface to specify its own specific close-screen analytics
     * data/category
     * @param category The specific category to use for the close screen action.
     * @param action The specific action to use for the close screen action.
     */
    interface AnalyticsTracked {
        val category: AnalyticsCategory
        val action: AnalyticsAction
    }

    /**
     * This must be Serializable because it travels in the fragment arguments. Objects are matched
     * with is, so a deserialized copy still selects the right screen.
     */
    sealed class SupportedSequence : Serializable {
        object InviterEntry : SupportedSequence()
        object ChooseAccessEntry : SupportedSequence()
        object AlertsOverview : SupportedSequence()
        object ActivityZonesEntry : SupportedSequence()
        object AlertPromptEntry : SupportedSequence()
        object ScheduleEmptyEntry : SupportedSequence()
        object ScheduleNewEntry : SupportedSequence()
        object DeviceHealthEntry : SupportedSequence()
        object DiagnosticsEntry : SupportedSequence()
        object PinsEntry : SupportedSequence()

        class AlertDetailEntry(val alert: Alert) : SupportedSequence()
        class GuestDetailEntry(val guest: GuestUser) : SupportedSequence()
        class ScheduleDetailEntry(val schedule: AutomationRule) : SupportedSequence()
        /**
         * By default the dealer flow starts with isEnabled set to false.
         */
        class DealerFlowEntry(
            val flowType: FindDealerViewModel.FlowType,
            val isEnabled: Boolean = false
        ) : SupportedSequence()
        class DealerDetailEntry(
            val flowType: FindDealerViewModel.FlowType,
            val selectedDealer: DealerRecord
        ) : SupportedSequence()
        class GuestUsernameEntry(val username: String) : SupportedSequence()
        class PinSetupEntry(val pinInfo: PinInfo) : SupportedSequence()
    }
    // endregion
}
