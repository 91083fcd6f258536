/*
 * Collects only a name for a guest under thirteen, following the same host view model property and
 * LiveData pattern as the main guest details screen. The name field writes to the model's
 * firstName, and the next button calls submitStep. A dialog-state event always opens device
 * selection in non-edit mode. setupViewModel switches the model to the under-13 step and marks it
 * read-only, and closeInvitation clears that flag before the base close runs. Contact picking
 * follows the same path of READ_CONTACTS grant check, rationale and request.
 */
package com.veldetro.myq.features.multiuser.invitation.guest_details

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.BaseActivity
import com.veldetro.myq.features.account.bindTextChanges
import com.veldetro.myq.features.multiuser.device_selection.DeviceSelectionFragment
import com.veldetro.myq.features.multiuser.invitation.abstraction.BaseHeaderSequenceFragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.external.api.AnalyticsApi

class UnderThirteenDetailsFragment : BaseHeaderSequenceFragment<GuestDetailsViewModel>() {

    private val analytics: AnalyticsApi = ApiRegistry.trackerApi

    override val viewModel: GuestDetailsViewModel by lazy {
        sequenceHost.inviteGuestViewModel
    }

    override val analyticsScreen: AnalyticsEvents.AnalyticsScreen
        get() = AnalyticsEvents.AnalyticsScreen.MYQ_GUESTS_PROVIDE_GUEST_DETAILS

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_invite_guest_under_13_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        observeViewModel()
    }

    private fun setupViews() {
        nextButton.setOnClickListener {
            onNextClicked()
        }

        // Writes the same firstName property the main screen uses, so populateFields shows a name
        // already entered there.
        nameInput.bindTextChanges { viewModel.firstName = it }
        nameInputLayout.setEndIconOnClickListener { onSelectContactClicked() }

        populateFields()
    }

    /**
     * Only name errors are observed; this screen has no email fields for email errors to reach.
     */
    fun observeViewModel() {
        with (viewModel) {
            getDialogState().observe(viewLifecycleOwner) { event ->
                openDeviceSelection(event)
            }
            getCanContinue().observe(viewLifecycleOwner) { enabled ->
                setNextButtonEnabled(enabled)
            }
            getNavigateBack().observe(viewLifecycleOwner) {
                onFieldsRefresh()
            }
            getNameError().observe(viewLifecycleOwner) { messageId ->
                showNameError(messageId)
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
        // If already granted, the contact is picked immediately. Otherwise a rationale dialog or a
        // direct request follows, and only a later GRANTED result picks the contact.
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
     * The No button has a null handler; only Yes leads on to the system permission request.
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

    private fun onPermissionResult(result: Int) {
        if (result == PackageManager.PERMISSION_GRANTED) {
            viewModel.pickContact()
        }
    }

    private fun onNextClicked() {
        analytics.logSimpleEvent(
            AnalyticsEvents.AnalyticsCategory.MYQ_GUESTS,
            AnalyticsEvents.AnalyticsAction.NEXT
        )
        // Navigation follows only if the model then emits a dialog state.
        viewModel.submitStep()
    }

    private fun populateFields() {
        nameInput.setText(viewModel.firstName)
    }

    private fun openDeviceSelection(state: GuestDetailsViewModel.DialogState) {
        // The state is ignored and no role check happens, so every emitted state leads to device
        // selection.
        sequenceHost.pushFragment(DeviceSelectionFragment.newInstance(isEditMode = false))
    }

    private fun onFieldsRefresh() {
        populateFields()
    }

    private fun setNextButtonEnabled(isEnabled: Boolean) {
        nextButton.isEnabled = isEnabled
    }

    private fun showNameError(@StringRes messageId: Int?) {
        showFieldError(nameInputLayout, messageId)
    }

    private fun showFieldError(layout: TextInputLayout, @StringRes messageId: Int?) {
        // A null message id becomes an empty string, which removes the current error text.
        layout.error = messageId?.let { layout.resources.getString(it) } ?: ""
    }

    /**
     * Each getter calls requireView, so it throws before the view exists or after it is destroyed.
     */
    private val nameInputLayout: TextInputLayout
        get() = requireView().findViewById(ViewIds.invitation_guest_under_13_details_input_txt_name)

    private val nameInput: TextInputEditText
        get() = requireView().findViewById(ViewIds.invitation_guest_under_13_details_edit_txt_name)

    override fun closeInvitation() {
        // Resets the read-only flag set in setupViewModel on the model before the base class
        // closes the invitation.
        viewModel.isReadOnly = false
        super.closeInvitation()
    }

    override fun setupViewModel() {
        // The step and read-only flag are assigned before refreshState, so that call runs with the
        // under-13 step in place.
        viewModel.step = GuestDetailsViewModel.Step.GUEST_DETAILS_UNDER_13
        viewModel.isReadOnly = true
        viewModel.refreshState()
    }

    private val nextButton: FloatingActionButton
        get() = requireView().findViewById(ViewIds.invitation_guest_under_13_details_next_button)
}
