/*
 * Lets the user pick the invitee's access role (family, co-owner or guest) and stores the choice
 * in a GuestDetailsViewModel shared through sequenceHost. Clicks only set userRole and call
 * submitStep. Moving on waits until the view model's dialog state becomes SuccessDialog, and only
 * then is the next screen pushed onto the host. Guest and co-owner limits are checked again on
 * every resume, and the limit observers show warnings and disable rows that have reached their
 * cap. The arguments bundle built by newInstance carries the edit-mode flag and the pin-creation
 * flag.
 */
package com.veldetro.myq.features.multiuser.invitation.choose_access

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.features.multiuser.invitation.abstraction.BaseHeaderSequenceFragment
import com.veldetro.myq.features.multiuser.invitation.guest_details.GuestDetailsFragment
import com.veldetro.myq.features.multiuser.invitation.guest_details.GuestDetailsViewModel
import com.veldetro.myq.view.setVisibleIfTrue
import com.veldetro.myq.view.setVisibleOrGone
import kotlinx.android.synthetic.main.fragment_choose_access.*
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.utils.feature.FeatureFlags
import myq.sdk.data.model.AccountRole
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.external.api.AnalyticsApi

class ChooseAccessFragment : BaseHeaderSequenceFragment<GuestDetailsViewModel>() {
    /**
     * Read lazily from the "edit_mode" argument; requireArguments throws if the fragment has no
     * bundle, so instances should be built through newInstance.
     */
    private val editMode: Boolean by lazy {
        requireArguments().getBoolean("edit_mode")
    }
    /**
     * Starts false and is overwritten in onViewCreated from the arguments. It only reaches
     * GuestDetailsFragment, so it is dropped when a guest is routed to SafetyWarningFragment.
     */
    private var shouldRequestPinCreation: Boolean = false
    private val analytics: AnalyticsApi = ApiRegistry.analyticsApi
    private val featureFlags: FeatureFlags = MyQTools.features

    /**
     * This is the host's inviteGuestViewModel, so the role, name and step written here are the
     * same values the later screens in the sequence read.
     */
    override val viewModel: GuestDetailsViewModel by lazy { sequenceHost.inviteGuestViewModel }

    /**
     * Enables or disables the four co-owner views together. onCoOwnerClicked checks only the
     * image's flag, so that view must stay in step with the others.
     */
    private fun setCoOwnerEnabled(enabled: Boolean) {
        choose_access_img_co_owner.isEnabled = enabled
        choose_access_txt_co_owner_title.isEnabled = enabled
        choose_access_txt_co_owner_subtitle.isEnabled = enabled
        choose_access_img_co_owner_check.isEnabled = enabled
    }

    private fun setGuestEnabled(enabled: Boolean) {
        choose_access_img_guest.isEnabled = enabled
        choose_access_txt_guest_title.isEnabled = enabled
        choose_access_txt_guest_subtitle.isEnabled = enabled
        choose_access_img_guest_check.isEnabled = enabled
    }

    // Guests get the extra name/pass screen only when family access and schedules are available.
    private fun navigateToNextScreen() {
        // For example, Guest with both flags on leads to SafetyWarningFragment; Family, CoOwner,
        // or Guest with either flag off leads to GuestDetailsFragment with the pin flag.
        val nextFragment = if (viewModel.userRole == AccountRole.RoleType.Guest
            && featureFlags.isFamilyAccessEnabled()
            && featureFlags.isNewGuestFlowEnabled()
        ) {
            SafetyWarningFragment.create()
        } else {
            GuestDetailsFragment.newInstance(shouldRequestPinCreation)
        }
        sequenceHost.pushFragment(nextFragment)
    }

    override val analyticsScreen: AnalyticsEvents.AnalyticsScreen
        get() =
        AnalyticsEvents.AnalyticsScreen.MYQ_GUESTS_SELECT_ROLE

    /**
     * Passes the first name from the shared view model as the format argument of the subtitle
     * resource.
     */
    override fun getSubtitleText(@StringRes subtitleResId: Int): String {
        return getString(subtitleResId, viewModel.firstName)
    }

    private fun observeViewModel() {
        // Any dialog state other than SuccessDialog is ignored here, so a submit that does not
        // succeed leaves the user on this screen.
        viewModel.getDialogState().observe(viewLifecycleOwner) { onDialogStateChanged(it) }
        // A reached guest limit shows the guest warning and disables the guest option.
        viewModel.getGuestLimitReached().observe(viewLifecycleOwner) { onMaxGuestsErrorChanged(it) }
        viewModel.getCoOwnerLimitReached().observe(viewLifecycleOwner) { onMaxCoOwnersErrorChanged(it) }
    }

    private fun onDialogStateChanged(dialogState: GuestDetailsViewModel.DialogState) {
        if (dialogState is GuestDetailsViewModel.DialogState.SuccessDialog) {
            navigateToNextScreen()
        }
    }

    /**
     * A true value shows the guest warning and disables the guest row, so taps on it are ignored;
     * false reverses both.
     */
    private fun onMaxGuestsErrorChanged(isMaxGuestsError: Boolean) {
        choose_access_txt_warning_guest.setVisibleIfTrue(isMaxGuestsError)
        setGuestEnabled(!isMaxGuestsError)
    }

    private fun onMaxCoOwnersErrorChanged(isMaxCoOwnersError: Boolean) {
        choose_access_txt_warning_co_owner.setVisibleIfTrue(isMaxCoOwnersError)
        setCoOwnerEnabled(!isMaxCoOwnersError)
    }

    override fun setupViewModel() {
        // Records CHOOSE_ACCESS as the current step on the shared view model.
        viewModel.step = GuestDetailsViewModel.Step.CHOOSE_ACCESS
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_choose_access, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, so coming back from a later screen refreshes the warnings and
        // enabled states through the limit observers.
        viewModel.checkGuestLimits()
    }

    private fun setupViews() {
        // The family row is shown only when both flags are on, which is the same pair of checks
        // that sends guests to SafetyWarningFragment.
        choose_access_layout_family.setVisibleOrGone(featureFlags.isFamilyAccessEnabled() && featureFlags.isNewGuestFlowEnabled())
        choose_access_layout_family.setOnClickListener { onFamilyClicked(it) }
        choose_access_layout_co_owner.setOnClickListener { onCoOwnerClicked(it) }
        choose_access_layout_guest.setOnClickListener { onGuestClicked(it) }
    }

    private fun onFamilyClicked(v: View) {
        // Unlike the other two handlers, this one checks the layout itself and logs no analytics
        // event; nothing in this class disables the family layout.
        if (choose_access_layout_family.isEnabled) {
            viewModel.userRole = AccountRole.RoleType.Family
            viewModel.submitStep()
        }
    }

    private fun onCoOwnerClicked(v: View) {
        // Uses the image's enabled flag set by setCoOwnerEnabled, so once the co-owner limit is
        // reached a tap logs nothing and submits nothing.
        if (choose_access_img_co_owner.isEnabled) {
            analytics.logSimpleEvent(
                AnalyticsEvents.AnalyticsCategory.MYQ_GUESTS,
                AnalyticsEvents.AnalyticsAction.CO_OWNER
            )
            viewModel.userRole = AccountRole.RoleType.CoOwner
            viewModel.submitStep()
        }
    }

    private fun onGuestClicked(v: View) {
        if (choose_access_img_guest.isEnabled) {
            analytics.logSimpleEvent(
                AnalyticsEvents.AnalyticsCategory.MYQ_GUESTS,
                AnalyticsEvents.AnalyticsAction.GUEST
            )
            viewModel.userRole = AccountRole.RoleType.Guest
            viewModel.submitStep()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The pin flag is read only when arguments exist; otherwise it keeps its false default.
        arguments?.let {
            shouldRequestPinCreation = it.getBoolean("key_should_request_pin_creation", false)
        }
        setupViews()
        // Observers are bound to viewLifecycleOwner, so they stop when the view is destroyed and
        // are added again when it is recreated.
        observeViewModel()
    }

    companion object {
        /**
         * Both booleans are stored under the same keys the fragment reads back, so they survive
         * when the system recreates the fragment.
         */
        fun newInstance(editMode: Boolean, shouldRequestPinCreation: Boolean = false): ChooseAccessFragment =
            ChooseAccessFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("edit_mode", editMode)
                    putBoolean("key_should_request_pin_creation", shouldRequestPinCreation)
                }
            }
    }
}
