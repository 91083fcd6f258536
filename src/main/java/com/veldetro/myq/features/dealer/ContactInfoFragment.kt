/*
 * Shows an editable contact form in the dealer invitation flow and sends its phone and address
 * edits to a ContactInfoViewModel, which compares them with the account's stored values to enable
 * or disable saving. Pressing save checks the zip, logs analytics and asks whether to update the
 * profile. Accepting starts the profile update, and the fragment reacts to the view model's
 * loading, success and error events by showing a spinner, finishing the flow or showing an error
 * dialog. Closing the flow with unsaved edits first asks for confirmation.
 */
package com.veldetro.myq.features.dealer

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.common.BaseActivity
import com.veldetro.myq.features.multiuser.invitation.ScreenSequenceDialogFragment
import com.veldetro.myq.features.multiuser.invitation.ScreenSequenceDialogFragment.ExitConfirmable.ExitPrompt
import com.veldetro.myq.features.multiuser.invitation.abstraction.BaseHeaderSequenceFragment
import kotlinx.android.synthetic.main.fragment_contact_info.*
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.helpers.DialogHelper2
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen
import myq.sdk.external.api.AnalyticsApi

/**
 * Displays the dealer contact-info view in the invitation flow and gathers the strings
 * needed to update the user profile
 */
class ContactInfoFragment : BaseHeaderSequenceFragment<ContactInfoViewModel>(),
								ScreenSequenceDialogFragment.ExitConfirmable {

	private val analytics : AnalyticsApi = ApiRegistry.trackerApi

	override val viewModel : ContactInfoViewModel by viewModels()

	/* View Lifecycle */
	override fun onCreateView(inflater : LayoutInflater, container : ViewGroup?, savedInstanceState : Bundle?) : View {
		return inflater.inflate(R.layout.fragment_contact_info, container, false)
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

	override fun onViewCreated(view : View, savedInstanceState : Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		// Watchers go on before fillFields, so each setText there fires afterTextChanged and
		// writes the same value back. saveEnabled is then recomputed and stays false while nothing
		// differs from the account.
		attachTextWatchers()
		fillFields()
		observeViewModel()
	}

	private fun fillFields() {
		first_name_field.setText(viewModel.account.firstName)
		last_name_field.setText(viewModel.account.lastName)
		email_field.setText(viewModel.account.email)
		contact_info_edit_phone.setText(viewModel.getPhone())
		contact_info_edit_addressLine1.setText(viewModel.getAddressLine1())
		contact_info_edit_addressLine2.setText(viewModel.getAddressLine2())
		contact_info_edit_city.setText(viewModel.getCity())
		contact_info_edit_state.setText(viewModel.getState())
		contact_info_edit_zip.setText(viewModel.getZip())
	}

	/**
	 * This is null when the host activity is not a BaseActivity, and then every messageHelper?.
	 * call below skips its dialog or spinner.
	 */
	@Suppress("UNCHECKED_CAST")
	private val messageHelper : DialogHelper2?
		get() = (activity as? BaseActivity)?.messageHelper

	/**
	 * Each text field has an associated listener which overwrites the previous value of the
	 * corresponding variable in ViewModel. However we don't listen to the email and name fields.
	 */
	private fun attachTextWatchers() {

		// A null Editable is stored as an empty string. Every setter recomputes saveEnabled
		// through hasChanges over all six fields, so changing the phone and then typing the
		// original value back disables save again.
		contact_info_edit_phone.addTextChangedListener(object : TextWatcher {
			override fun beforeTextChanged(s : CharSequence?, start : Int, count : Int, after : Int) {}
			override fun onTextChanged(s : CharSequence?, start : Int, before : Int, count : Int) {}
			override fun afterTextChanged(s : Editable?) {
				viewModel.setPhone(s?.toString() ?: "")
			}
		})
		contact_info_edit_addressLine1.addTextChangedListener(object : TextWatcher {
			override fun beforeTextChanged(s : CharSequence?, start : Int, count : Int, after : Int) {}
			override fun onTextChanged(s : CharSequence?, start : Int, before : Int, count : Int) {}
			override fun afterTextChanged(s : Editable?) {
				viewModel.setAddressLine1(s?.toString() ?: "")
			}
		})
		contact_info_edit_addressLine2.addTextChangedListener(object : TextWatcher {
			override fun beforeTextChanged(s : CharSequence?, start : Int, count : Int, after : Int) {}
			override fun onTextChanged(s : CharSequence?, start : Int, before : Int, count : Int) {}
			override fun afterTextChanged(s : Editable?) {
				viewModel.setAddressLine2(s?.toString() ?: "")
			}
		})
		contact_info_edit_city.addTextChangedListener(object : TextWatcher {
			override fun beforeTextChanged(s : CharSequence?, start : Int, count : Int, after : Int) {}
			override fun onTextChanged(s : CharSequence?, start : Int, before : Int, count : Int) {}
			override fun afterTextChanged(s : Editable?) {
				viewModel.setCity(s?.toString() ?: "")
			}
		})
		contact_info_edit_state.addTextChangedListener(object : TextWatcher {
			override fun beforeTextChanged(s : CharSequence?, start : Int, count : Int, after : Int) {}
			override fun onTextChanged(s : CharSequence?, start : Int, before : Int, count : Int) {}
			override fun afterTextChanged(s : Editable?) {
				viewModel.setState(s?.toString() ?: "")
			}
		})
		contact_info_edit_zip.addTextChangedListener(object : TextWatcher {
			override fun beforeTextChanged(s : CharSequence?, start : Int, count : Int, after : Int) {}
			override fun onTextChanged(s : CharSequence?, start : Int, before : Int, count : Int) {}
			override fun afterTextChanged(s : Editable?) {
				viewModel.setZip(s?.toString() ?: "")
			}
		})

		// The button's enabled state is driven only by the saveEnabled observer.
		save_button.setOnClickListener(this::onSaveClick)
	}


	private fun onSaveClick(view : View?) {
		// isZipEmpty also publishes zipError. With a zip of "", the error text appears and no
		// dialog opens. With "12345", any earlier error is cleared and the confirmation opens.
		if (!viewModel.isZipEmpty()) {
			analytics.logStartEvent(AnalyticsCategory.MYQ_DIAGNOSTICS,
									AnalyticsAction.PRESS_SAVE_UPDATED_CONTACT_INFO)

			showUpdateConfirmation()
		}
	}

	private fun observeViewModel() {
		// Bound to viewLifecycleOwner, so these observers stop when the view is destroyed and are
		// registered again on the next onViewCreated.
		viewModel.errorEvent.observe(viewLifecycleOwner, Observer { onUpdateError(it) })
		viewModel.saveEnabled.observe(viewLifecycleOwner, Observer { onSaveEnabledChanged(it) })
		viewModel.successEvent.observe(viewLifecycleOwner, Observer { onUpdateSuccess(it) })
		viewModel.loading.observe(viewLifecycleOwner, Observer { updateProgress(it) })
		viewModel.zipError.observe(viewLifecycleOwner, Observer { showZipError(it) })
	}

	/**
	 * On profile-update success, finishes the parent flow
	 */
	private fun onUpdateSuccess(event : Unit) {
		// Finishes with the same code as onUpdateDeclined, so a saved update and a declined one
		// end the flow alike.
		sequenceHost.finishWithResult(7)
	}

	private fun onUpdateError(event : Unit) {
		showUpdateError()
	}
	private fun onSaveEnabledChanged(enabled : Boolean) {
		save_button.isEnabled = enabled
	}


	private fun showExitConfirmation() {
		messageHelper?.showDialogWithButtons(
			R.string.exit_without_saving,
			R.string.contact_info_exit_without_saving,
			R.string.Cancel,
			R.string.Exit,
			this::onExitCancelled,
			this::onExitConfirmed
		)
	}

	private fun onExitCancelled(dialog : DialogInterface, which : Int) {
	}

	private fun onExitConfirmed(dialog : DialogInterface, which : Int) {
		// Calls super rather than this class's closeInvitation, so hasChanges is not checked again
		// and the dialog does not reopen.
		super.closeInvitation()
	}

	private fun showUpdateError() {
		messageHelper?.showPositiveDialogWithFormat(R.string.oops,
													R.string.contact_info_cant_update_profile,
													R.string.OK,
													null)
	}

	/**
	 * Asks whether to update the profile with the edited contact info
	 */
	private fun showUpdateConfirmation() {


		analytics.logStartEvent(AnalyticsCategory.MYQ_DIAGNOSTICS,
								AnalyticsAction.DEALER_FLOW_UPDATE_PROFILE_ALERT)

		// "Do not update" is the negative button and "Update" the positive one, matching the
		// handler order onUpdateDeclined, then onUpdateAccepted.
		messageHelper?.showDialogWithButtons(R.string.contact_info_update_profile_title,
											 R.string.contact_info_update_profile_message,
											 R.string.contact_info_do_not_update,
											 R.string.update,
											 this::onUpdateDeclined,
											 this::onUpdateAccepted)
	}

	private fun onUpdateDeclined(dialog : DialogInterface, which : Int) {
		// Declining leaves the flow without saving the edits.
		sequenceHost.finishWithResult(7)
	}

	private fun onUpdateAccepted(dialog : DialogInterface, which : Int) {
		// saveProfile checks again that the zip is non-empty before calling the profile API, which
		// sets loading to true and, in the callback, back to false before firing the success or
		// error event.
		viewModel.saveProfile()
	}

	private fun updateProgress(isLoading : Boolean) {
		if (isLoading) {
			messageHelper?.showLoading()
		} else {
			// This dismisses all dialogs, not just the spinner. Because the view model clears
			// loading before it fires errorEvent, the error dialog opens after this dismissal and
			// stays visible.
			messageHelper?.dismissAllDialogs()
		}
	}

	private fun showZipError(hasError : Boolean) {
		// Passing null removes the error text from the layout.
		zip_layout.error = if (hasError) getString(R.string.contact_info_empty_zip_error) else null
	}

	override val analyticsScreen
        get() = AnalyticsScreen.DD_CONTACT_INFO

	/**
	 * Lets the sequence host build its exit prompt from whether any watched field differs from the
	 * account.
	 */
	override fun getExitPrompt() = ExitPrompt.ContactInfoExitPrompt(viewModel.hasChanges())

	override fun closeInvitation() {

		// With no edits the flow closes at once. Otherwise the exit dialog decides, and "Cancel"
		// leaves the screen open.
		if (viewModel.hasChanges()) {
			showExitConfirmation()
		} else {
			super.closeInvitation()
		}
	}
}
