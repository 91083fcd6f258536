/*
 * Collects the inviter's first and last name in the guest-invitation sequence, then either moves
 * the sequence forward or resends an existing invitation, depending on whether newInstance
 * received a GuestUser. The name fields write into the view model shared through sequenceHost, and
 * its canContinue LiveData enables the one button that is shown. Without a guest, the floating
 * next button submits the step, and the dialog-state LiveData pushes GuestDetailsFragment. With a
 * guest, the resend button calls updateInviterName on a DetailsViewModel scoped to the sequence
 * host. That view model's loading, result and success LiveData then drive the loading indicator,
 * the error or confirmation dialogs, and navigation home.
 */
package com.veldetro.myq.features.multiuser.invitation.inviter_details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.dialog.SuccessDialogFragment
import com.veldetro.myq.features.account.bindTextChanges
import com.veldetro.myq.features.multiuser.guest.GuestDetailsViewModel as DetailsViewModel
import com.veldetro.myq.features.multiuser.guest.GuestUser
import com.veldetro.myq.features.multiuser.invitation.abstraction.BaseHeaderSequenceFragment
import com.veldetro.myq.features.multiuser.invitation.guest_details.GuestDetailsFragment
import com.veldetro.myq.features.multiuser.invitation.guest_details.GuestDetailsViewModel
import com.veldetro.myq.main.HomeTabsActivity
import com.veldetro.myq.view.setOnSafeClickListener
import com.veldetro.myq.view.setVisibleIfTrue
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.external.api.AnalyticsApi

class InviterDetailsFragment : BaseHeaderSequenceFragment<GuestDetailsViewModel>() {
  /**
   * The analytics tracker is read from ApiRegistry when the fragment is constructed, and it logs
   * taps on both the resend and next buttons.
   */
  private val api: AnalyticsApi = ApiRegistry.trackerApi

  override val analyticsScreen: AnalyticsEvents.AnalyticsScreen
        get() =
    AnalyticsEvents.AnalyticsScreen.MYQ_GUESTS_PROVIDE_YOUR_DETAILS

  /**
   * The view model comes from sequenceHost rather than this fragment, so the names typed here
   * outlive this view and stay available to the following steps of the sequence.
   */
  override val viewModel: GuestDetailsViewModel by lazy {
    sequenceHost.inviteGuestViewModel
  }

  // only used when a guest was passed in
  private val detailsViewModel: DetailsViewModel by lazy {
    // Scoped to sequenceHost, so any other fragment asking the same owner gets this same
    // instance.
    ViewModelProviders.of(sequenceHost).get(DetailsViewModel::class.java)
  }

  /**
   * The step is set before refreshState so that the refresh runs against INVITER_DETAILS rather
   * than whichever step an earlier fragment left set.
   */
  override fun setupViewModel() {
    viewModel.step = GuestDetailsViewModel.Step.INVITER_DETAILS
    viewModel.refreshState()
  }

  private fun navigateBack() = requireActivity().onBackPressed()

  /**
   * This is null when newInstance got no guest, and the safe cast also gives null rather than
   * throwing on another type. requireArguments throws if the fragment was built without an
   * arguments bundle.
   */
  private val guest by lazy { requireArguments().getSerializable(KEY_GUEST) as? GuestUser }
  private fun hasGuest() = guest != null

  private fun observeViewModel() {
    // enable/disable the visible action button
    viewModel.getCanContinue().observe(viewLifecycleOwner) { updateButtonEnabled(it) }

    // Go to GuestDetailsFragment
    viewModel.getDialogState().observe(viewLifecycleOwner) { openGuestDetails() }

    // In resend mode the observers also touch detailsViewModel; otherwise that lazy view model is
    // never created.
    if (hasGuest()) {
      detailsViewModel.run {
        isLoading.observe(viewLifecycleOwner) { forwardFlag(it) }
        actionResult.observe(viewLifecycleOwner) { handleSendResult(it) }
        successEvent.observe(viewLifecycleOwner) { returnToHome() }
      }
    }
  }

  /**
   * Only the button made visible in setupInputs is toggled, and hasGuest is checked again here so
   * the choice of button matches setupInputs.
   */
  private fun updateButtonEnabled(enabled: Boolean) {
    if (hasGuest()) {
      requireView().findViewById<MaterialButton>(ViewIds.inviter_details_btn_resend).isEnabled = enabled
    } else {
      requireView().findViewById<FloatingActionButton>(ViewIds.inviter_details_fab_next).isEnabled = enabled
    }
  }

  private fun openGuestDetails() = sequenceHost.pushFragment(GuestDetailsFragment())

  private fun forwardFlag(enabled: Boolean) = sequenceHost.messageHelper.setLoadingVisible(enabled)

  /**
   * A Failure whose returnCode equals "400.100" shows the invalid-schedule title and message. Any
   * other failure shows the generic not-sent message under the oops title. Extended opens the sent
   * dialog, Updated goes back, and any other event is ignored.
   */
  private fun handleSendResult(event: DetailsViewModel.GuestEvent) {
    when (event) {
      is DetailsViewModel.GuestEvent.Failure ->
        if (event.returnCode == "400.100") sequenceHost.sharedHelper.showErrorWithTitle(
          this@InviterDetailsFragment.requireActivity(),
          this@InviterDetailsFragment.getString(
            R.string.send_invite_error_invalid_schedule_message
          ),
          this@InviterDetailsFragment.getString(
            R.string.send_invite_error_invalid_schedule_title
          )
        )
        else sequenceHost.sharedHelper.showErrorWithTitle(
          this@InviterDetailsFragment.requireActivity(),
          this@InviterDetailsFragment.getString(R.string.invitation_not_sent_message),
          this@InviterDetailsFragment.getString(R.string.oops)
        )
      // Show "Invite sent" dialog
      is DetailsViewModel.GuestEvent.Extended -> showInviteSentDialog()
      // Navigate back
      is DetailsViewModel.GuestEvent.Updated -> navigateBack()
      else -> Unit
    }
  }

  // Go to Home screen
  private fun returnToHome() =
    (activity as? HomeTabsActivity)?.navigateToHome()

  /**
   * The fields are pre-filled from the view model after the bindings are attached, so names
   * already entered reappear when the view is recreated or the user returns to this step.
   */
  private fun setupInputs() {
    requireView().findViewById<TextInputEditText>(ViewIds.inviter_details_edit_txt_name).bindTextChanges {
      viewModel.ownerFirstName = it
    }
    requireView().findViewById<TextInputEditText>(ViewIds.inviter_details_edit_txt_last_name).bindTextChanges {
      viewModel.ownerLastName = it
    }
    requireView().findViewById<TextInputEditText>(ViewIds.inviter_details_edit_txt_name)
      .setText(viewModel.ownerFirstName)
    requireView().findViewById<TextInputEditText>(ViewIds.inviter_details_edit_txt_last_name)
      .setText(viewModel.ownerLastName)

    // determine which button to use based on whether we have a guest object
    if (hasGuest()) {
      requireView().findViewById<MaterialButton>(
          ViewIds.inviter_details_btn_resend
        )
        .apply {
          setOnSafeClickListener { resendInvitation() }
          setVisibleIfTrue(true)
        }
    } else {
      requireView().findViewById<FloatingActionButton>(
          ViewIds.inviter_details_fab_next
        )
        .apply {
          setOnSafeClickListener { nextStep() }
          setVisibleIfTrue(true)
        }
    }
  }

  private fun resendInvitation() {
    api.logSimpleEvent(
      AnalyticsEvents.AnalyticsCategory.MYQ_GUESTS,
      AnalyticsEvents.AnalyticsAction.RESEND_INVITATION
    )
    // The names are read from the sequence view model, which the text bindings above keep updated,
    // rather than from the fields.
    detailsViewModel.updateInviterName(viewModel.ownerFirstName, viewModel.ownerLastName)
  }

  private fun nextStep() {
    api.logSimpleEvent(
      AnalyticsEvents.AnalyticsCategory.MYQ_GUESTS,
      AnalyticsEvents.AnalyticsAction.NEXT
    )
    viewModel.submitStep()
  }

  /**
   * The dialog is attached to the activity's fragment manager under KEY_DIALOG_RESEND, and
   * dismissing it asks sequenceHost to close the screen with the value 4.
   */
  private fun showInviteSentDialog() =
    SuccessDialogFragment(R.string.invite_sent, onDismiss = {
      sequenceHost.closeScreen(4)
    }).show(requireActivity().supportFragmentManager, KEY_DIALOG_RESEND)

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View = inflater.inflate(R.layout.fragment_guest_inviter_details, container, false)

  override fun onDestroyView() = super.onDestroyView()

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    setupInputs()
    observeViewModel()
  }

  companion object {
    private const val KEY_GUEST = "key_guest"
    private const val KEY_DIALOG_RESEND = "key_dialog_resend"

    /**
     * Leaving guest at its null default stores a null entry, so hasGuest is false and the fragment
     * uses the next-step button.
     */
    fun newInstance(guest: GuestUser? = null) = InviterDetailsFragment().apply {
      arguments = Bundle().apply {
        putSerializable(KEY_GUEST, guest)
      }
    }
  }
}
