/*
 * Collects a guest's first name, email and confirmation email for an invitation flow. Each edit is
 * written straight into a view model taken from the sequence host, and the screen is redrawn from
 * that model's LiveData. Text bindings push input into the model, while observers enable the next
 * button, show errors for each field, refill the fields and, on a dialog-state event, push the
 * next fragment chosen by the invited role. A contact picker on the name field is gated by the
 * READ_CONTACTS permission, and a link behind feature flags opens the under-13 variant, which
 * reads the same host view model property.
 */
package com.veldetro.myq.features.multiuser.invitation.guest_details

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.BaseActivity
import com.veldetro.myq.features.account.bindTextChanges
import com.veldetro.myq.features.multiuser.device_selection.DeviceSelectionFragment
import com.veldetro.myq.features.multiuser.invitation.ScreenSequenceDialogFragment
import com.veldetro.myq.features.multiuser.invitation.ScreenSequenceDialogFragment.ExitConfirmable.ExitPrompt
import com.veldetro.myq.features.multiuser.invitation.abstraction.BaseHeaderSequenceFragment
import com.veldetro.myq.features.multiuser.invitation.access_type.AccessPeriodFragment
import com.veldetro.myq.features.multiuser.invitation.send_invite.SendInviteFragment
import com.veldetro.myq.view.setVisibleOrGone
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.utils.feature.FeatureFlags
import myq.sdk.data.model.AccountRole
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.external.api.AnalyticsApi

class GuestDetailsFragment : BaseHeaderSequenceFragment<GuestDetailsViewModel>(),
    ScreenSequenceDialogFragment.ExitConfirmable {

    private val analytics: AnalyticsApi = ApiRegistry.trackerApi
    private val features: FeatureFlags = MyQTools.features

    /**
     * Resolved lazily, so sequenceHost is first read when the model is first used rather than at
     * construction. The under-13 screen reads the same sequenceHost.inviteGuestViewModel property.
     */
    override val viewModel: GuestDetailsViewModel by lazy {
        sequenceHost.inviteGuestViewModel
    }

    override val analyticsScreen: AnalyticsEvents.AnalyticsScreen
        get() = AnalyticsEvents.AnalyticsScreen.MYQ_GUESTS_PROVIDE_GUEST_DETAILS

    /**
     * Supplies the quit prompt the sequence dialog uses through ExitConfirmable.
     */
    override fun getExitPrompt(): ExitPrompt = ExitPrompt.InviteGuestQuitPrompt()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_invite_guest_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views are wired and filled from the model before any observer is attached.
        setupViews()
        observeViewModel()
    }

    private fun setupViews() {
        nextButton.setOnClickListener {
            onNextClicked()
        }

        // The under-13 link shows only when both feature flags are on and the role is not
        // co-owner. For example, with both flags on but userRole CoOwner, it is gone.
        secondaryOption.setVisibleOrGone(
            features.isFamilyAccessEnabled()
                    && viewModel.userRole != AccountRole.RoleType.CoOwner
                    && features.isNewGuestFlowEnabled()
        )

        // Each edit is written to the view model as it happens, so the model rather than the views
        // holds the entered values.
        firstNameInput.bindTextChanges { viewModel.firstName = it }
        emailInput.bindTextChanges { viewModel.email = it }
        confirmEmailInput.bindTextChanges { viewModel.confirmEmail = it }
        firstNameInputLayout.setEndIconOnClickListener { onSelectContactClicked() }

        secondaryOption.setOnClickListener {
            onSecondaryOptionClicked()
        }

        // Restores values already held by the view model into the freshly inflated fields.
        populateFields()
    }

    fun observeViewModel() {
        with (viewModel) {
            // Observers are tied to viewLifecycleOwner, so they stop with the view that the view
            // getters reach through requireView.
            getDialogState().observe(viewLifecycleOwner) { event ->
                openNextScreen(event)
            }
            getCanContinue().observe(viewLifecycleOwner) { enabled ->
                setNextButtonEnabled(enabled)
            }
            // A navigate-back event refills the fields from the model instead of reading them.
            getNavigateBack().observe(viewLifecycleOwner) {
                onFieldsRefresh()
            }
            getNameError().observe(viewLifecycleOwner) { messageId ->
                showNameError(messageId)
            }
            getEmailError().observe(viewLifecycleOwner) { messageId ->
                showEmailError(messageId)
            }
            // This error event feeds the confirm-email field, not the email field.
            getEmailErrorEvent().observe(viewLifecycleOwner) { messageId ->
                showConfirmEmailError(messageId)
            }
        }
    }

    private fun onSelectContactClicked() {
        analytics.logSimpleEvent(
            AnalyticsEvents.AnalyticsCategory.MYQ_GUESTS,
            AnalyticsEvents.AnalyticsAction.SELECT_CONTACT
        )
        // The cast throws ClassCastException if the host activity is not a BaseActivity.
        val activity = requireActivity() as BaseActivity
        // There are three paths: if already granted, the contact is picked at once; if a rationale
        // is due, the explanation dialog comes first; otherwise the system request is made
        // directly.
        if (activity.isPermissionGranted(Manifest.permission.READ_CONTACTS)) {
            // already granted
            viewModel.pickContact()
        } else {
            requestContactsPermission(activity)
        }
    }

    private fun requestContactsPermission(activity: BaseActivity) =
        if (activity.shouldRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
            showContactPermissionRationale(activity)
        } else {
            checkContactsPermission(activity)
        }

    /**
     * The No button has a null handler, so nothing further happens; only Yes goes on to the system
     * request.
     */
    private fun showContactPermissionRationale(activity: BaseActivity) =
        sequenceHost.messageHelper.showDialogWithButtons(
            R.string.read_contacts_dialog_title,
            R.string.guest_details_contact_permissions_message,
            R.string.No,
            R.string.Yes,
            null,
            { _, _ -> onRationaleAccepted(activity) })

    private fun onRationaleAccepted(activity: BaseActivity) {
        checkContactsPermission(activity)
    }

    private fun checkContactsPermission(activity: BaseActivity) = activity.checkAppPermission(
        Manifest.permission.READ_CONTACTS,
        ::onPermissionResult,
    )

    /**
     * Any result other than PERMISSION_GRANTED is ignored, so a denial leaves the screen unchanged
     * with no message.
     */
    private fun onPermissionResult(result: Int) {
        if (result == PackageManager.PERMISSION_GRANTED) {
            viewModel.pickContact()
        }
    }

    private fun onSecondaryOptionClicked() {
        sequenceHost.pushFragment(UnderThirteenDetailsFragment())
    }

    private fun onNextClicked() {
        analytics.logSimpleEvent(
            AnalyticsEvents.AnalyticsCategory.MYQ_GUESTS,
            AnalyticsEvents.AnalyticsAction.NEXT
        )
        // This only logs and asks the model to submit; navigation happens when the model emits a
        // dialog state, observed in observeViewModel.
        viewModel.submitStep()
    }

    private fun populateFields() {
        firstNameInput.setText(viewModel.firstName)
        emailInput.setText(viewModel.email)
        confirmEmailInput.setText(viewModel.confirmEmail)
    }

    // The screen after the guest details depends on the role being invited
    private fun openNextScreen(state: GuestDetailsViewModel.DialogState) {
        // The state argument is not read. CoOwner goes to the send-invite screen with
        // upgradeCoOwner false, Family goes to device selection, and any other value goes to the
        // access-period screen.
        val next = when (viewModel.userRole) {
            AccountRole.RoleType.CoOwner ->
                SendInviteFragment.newInstance(upgradeCoOwner = false)
            AccountRole.RoleType.Family ->
                DeviceSelectionFragment.newInstance(isEditMode = false)
            else ->
                AccessPeriodFragment.newInstance(editMode = false)
        }
        sequenceHost.pushFragment(next)
    }

    private fun onFieldsRefresh() {
        populateFields()
    }

    private fun setNextButtonEnabled(isEnabled: Boolean) {
        nextButton.isEnabled = isEnabled
    }

    private fun showNameError(@StringRes messageId: Int?) {
        showFieldError(firstNameInputLayout, messageId)
    }

    private fun showEmailError(@StringRes messageId: Int?) {
        showFieldError(emailInputLayout, messageId)
    }

    private fun showConfirmEmailError(@StringRes messageId: Int?) {
        showFieldError(confirmEmailLayout, messageId)
    }

    private fun showFieldError(layout: TextInputLayout, @StringRes messageId: Int?) {
        // A null message id becomes an empty string, which removes the current error text instead
        // of showing one.
        layout.error = messageId?.let { layout.resources.getString(it) } ?: ""
    }

    /**
     * Each view getter looks the view up again through requireView, so it throws if used before
     * the view exists or after it is destroyed.
     */
    private val firstNameInputLayout: TextInputLayout
        get() = requireView().findViewById(ViewIds.invitation_guest_details_input_txt_name)

    private val firstNameInput: TextInputEditText
        get() = requireView().findViewById(ViewIds.invitation_guest_details_edit_txt_name)

    private val emailInputLayout: TextInputLayout
        get() = requireView().findViewById(ViewIds.invitation_guest_details_input_txt_email)

    private val emailInput: TextInputEditText
        get() = requireView().findViewById(ViewIds.invitation_guest_details_edit_txt_email)

    private val confirmEmailLayout: TextInputLayout
        get() = requireView().findViewById(ViewIds.invitation_guest_details_input_txt_confirm_email)

    private val confirmEmailInput: TextInputEditText
        get() = requireView().findViewById(ViewIds.invitation_guest_details_edit_txt_email_confirm)

    override fun setupViewModel() {
        // The flag is read only when arguments exist, and defaults to false if the key is absent.
        // The key must match the one newInstance writes.
        arguments?.getBoolean("key_should_request_pin_creation", false)?.let {
            viewModel.setEditing(it)
        }
        // Set to false here because the under-13 screen sets isReadOnly to true on the model it
        // reads from the same host property.
        viewModel.isReadOnly = false
        // The step and read-only flag are assigned before refreshState, so that call runs with
        // them already in place.
        viewModel.step = GuestDetailsViewModel.Step.GUEST_DETAILS
        viewModel.refreshState()
    }

    private val nextButton: FloatingActionButton
        get() = requireView().findViewById(ViewIds.invitation_guest_details_next_button)

    private val secondaryOption: TextView
        get() = requireView().findViewById(ViewIds.invitation_guest_family_member_under_13)

    companion object Factory {
        // Stores the flag in the fragment arguments, so it is kept across fragment recreation and
        // read back in setupViewModel.
        fun newInstance(requestPinCreation: Boolean = false) = GuestDetailsFragment().apply {
            arguments = Bundle().apply {
                putBoolean("key_should_request_pin_creation", requestPinCreation)
            }
        }
    }
}
