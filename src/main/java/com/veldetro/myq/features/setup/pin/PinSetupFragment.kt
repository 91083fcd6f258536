/*
 * Hosts a PIN setup or edit screen inside a guest-invitation sequence. The factory packs flow
 * flags and a PinInfo into the arguments bundle. onViewCreated reads them back and passes them to
 * a PinEditFragment shown in a child frame. On exit, the code either shows a confirmation dialog,
 * closes the host screen, or falls back to the base class's invitation close, depending on whether
 * the PIN was modified and which flow is active. The guest view model comes from the sequence
 * host, while PinSetupViewModel is shared at activity scope.
 */
package com.veldetro.myq.features.setup.pin

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.common.BaseActivity
import com.veldetro.myq.features.multiuser.invitation.ScreenSequenceDialogFragment.ExitConfirmable
import com.veldetro.myq.features.multiuser.invitation.abstraction.BaseHeaderSequenceFragment
import com.veldetro.myq.features.multiuser.invitation.guest_details.GuestDetailsViewModel
import com.veldetro.myq.helpers.FragmentNavigator
import com.veldetro.utils.hideKeyboardFromFragment
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.helpers.DialogHelper2
import myq.sdk.data.model.PinInfo
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.external.api.AnalyticsApi

@Suppress("UNUSED", "CanBePrimaryConstructorProperty")
class PinSetupFragment(

) : BaseHeaderSequenceFragment<GuestDetailsViewModel>(), ExitConfirmable {

    /**
     * Static factory to assist in creating new instances
     */
    companion object Factory {
        /**
         * Creates new [PinSetupFragment] with input parameters
         * @param pinInfo The pin object for current flow
         */
        fun create(
            upgradeCoOwner: Boolean,
            editPin: Boolean =  false,
            isGuestDetailFlow: Boolean = false,
            isDeviceSettingsFlow: Boolean = false,
            pinInfo: PinInfo,
        ): BaseHeaderSequenceFragment<GuestDetailsViewModel> = PinSetupFragment().apply {
            // Keys written here must match those read in onViewCreated; a mismatch silently yields
            // false flags or makes requireNotNull throw.
            arguments = Bundle().apply {
                putBoolean("upgrade_co_owner", upgradeCoOwner)
                putBoolean("edit_pin", editPin)
                putBoolean("is_guest_detail_flow", isGuestDetailFlow)
                putBoolean("is_device_settings_flow", isDeviceSettingsFlow)
                putParcelable("pin_info", pinInfo)
            }
        }
    }

    /**
     * These defaults hold until onViewCreated copies the arguments, so getExitPrompt or
     * closeInvitation called earlier see false.
     */
    private var upgradeCoOwner: Boolean = false
    private var editPin: Boolean = false
    private var isGuestDetailFlow: Boolean = false
    private var isDeviceSettingsFlow: Boolean = false

    /**
     * Assigned only in onViewCreated; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var pinInfo: PinInfo

    /**
     * UI navigation helper
     */
    private val fragmentHelper: FragmentNavigator by lazy {
        // Child fragments go into screen_create_pin_frame of this fragment's own layout, so this
        // must only be used once the view exists.
        FragmentNavigator(childFragmentManager, R.id.screen_create_pin_frame)
    }

    /**
     * Sequence view model (not guest view model)
     */
    private val sequenceViewModel: PinSetupViewModel by activityViewModels()

    /**
     * Lazy, so sequenceHost is first touched on access rather than at construction.
     */
    private val guestViewModel: GuestDetailsViewModel by lazy {
        sequenceHost.inviteGuestViewModel
    }

    override val viewModel: GuestDetailsViewModel
        get() = guestViewModel


    /**
     * Positive-button handler of the modified-PIN dialog: outside the guest-detail flow it logs an
     * exit event when editing and closes the host screen with code 10; in the guest-detail flow it
     * uses the base invitation close.
     */
    private fun onExitConfirmed(di: DialogInterface, i: Int) {
        hideKeyboardFromFragment()

        if (isGuestDetailFlow.not()) {
            if (editPin) {
                analyticsService.logSimpleEvent(
                    AnalyticsEvents.AnalyticsCategory.KEYPAD_PIN_MANAGEMENT,
                    AnalyticsEvents.AnalyticsAction.EXIT_CONFIRMATION
                )
            }
            sequenceHost.closeScreen(10)
        } else {
            super.closeInvitation()
        }
    }

    private val analyticsService: AnalyticsApi = ApiRegistry.trackerApi

    /**
     * Cancel handler; dismissing the dialog leaves the sequence where it is.
     */
    private fun ignoreDialogClick(di: DialogInterface, i: Int) {
        /* no op */
    }

    /**
     * The prompt depends on editPin, which stays false until the arguments are read.
     */
    @Override
    override fun getExitPrompt(): ExitConfirmable.ExitPrompt =
        if (editPin) {
            ExitConfirmable.ExitPrompt.EditPinExitPrompt()
        }
        else {
            ExitConfirmable.ExitPrompt.InviteGuestQuitPrompt()
        }


    /**
     * Order matters: a modified PIN always prompts first, even in the guest-detail flow; without
     * changes, non-guest flows close the host screen directly and the guest flow uses the base
     * close.
     */
    override fun closeInvitation() {
        when {
            sequenceViewModel.isPinModified() -> {
                // Logged when the dialog appears; onExitConfirmed logs the same action again only
                // when editing outside the guest-detail flow.
                analyticsService.logStartEvent(
                    AnalyticsEvents.AnalyticsCategory.KEYPAD_PIN_MANAGEMENT,
                    AnalyticsEvents.AnalyticsAction.EXIT_CONFIRMATION
                )
                messageHelper.showDialogWithButtons(
                    ExitConfirmable.ExitPrompt.EditPinExitPrompt().titleRes,
                    ExitConfirmable.ExitPrompt.EditPinExitPrompt().messageRes,
                    R.string.Cancel,
                    R.string.Exit,
                    ::ignoreDialogClick,
                    ::onExitConfirmed
                )
            }
            isGuestDetailFlow.not() -> {
                sequenceHost.closeScreen(10)
            }
            else -> {
                super.closeInvitation()
            }
        }
    }

    /**
     * Casts the host activity, so it fails when the fragment is detached or hosted by an activity
     * that is not a BaseActivity.
     */
    val messageHelper: DialogHelper2
        get() = (activity as BaseActivity).messageHelper

    override fun onCreateView(
        i: LayoutInflater,
        v: ViewGroup?,
        b: Bundle?,
    ): View = i.inflate(R.layout.fragment_create_pin_sequence, v, false)


    override fun onDestroyView() = super.onDestroyView()

    override fun onStart() {
        super.onStart()
        // onStart runs after onViewCreated, so editPin already reflects the arguments; outside
        // edit mode the first argument is true.
        sequenceHost.updateToolbar(editPin.not(), isTransitioning(), true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If arguments is null, the flags stay false and pinInfo stays uninitialized, so the
        // createFragment call below throws.
        arguments?.run {
            upgradeCoOwner = getBoolean("upgrade_co_owner", false)
            editPin = getBoolean("edit_pin", false)
            isGuestDetailFlow = getBoolean("is_guest_detail_flow", false)
            isDeviceSettingsFlow = getBoolean("is_device_settings_flow", false)
            // requireNotNull throws IllegalArgumentException when pin_info is missing from the
            // bundle.
            pinInfo = requireNotNull(getParcelable("pin_info"))
        }

        // The child receives the same flags and PinInfo, plus showTitle set to true.
        fragmentHelper.showFragment(
            PinEditFragment.createFragment(
                upgradeCoOwner = upgradeCoOwner,
                showTitle = true,
                editPin = editPin,
                isGuestDetailFlow = isGuestDetailFlow,
                isDeviceSettingsFlow = isDeviceSettingsFlow,
                pinInfo = pinInfo,
            )
        )
    }
}
