/*
 * Collects the invitee's first name, either typed in or filled by picking a contact, and writes it
 * into the GuestDetailsViewModel shared through sequenceHost. Each edit updates
 * viewModel.firstName directly. A navigate-back event reloads the field from the view model, and
 * canContinue drives the next button. The end icon picks a contact, asking for READ_CONTACTS first
 * through the BaseActivity permission helpers when it is not yet granted. Next pushes
 * ChoosePassAccessFragment, and the ExitConfirmable implementation supplies the quit prompt for
 * this screen.
 */
package com.veldetro.myq.features.multiuser.invitation.choose_access

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.common.BaseActivity
import com.veldetro.myq.features.account.bindTextChanges
import com.veldetro.myq.features.multiuser.invitation.ScreenSequenceDialogFragment
import com.veldetro.myq.features.multiuser.invitation.abstraction.BaseHeaderSequenceFragment
import com.veldetro.myq.features.multiuser.invitation.guest_details.GuestDetailsViewModel
import kotlinx.android.synthetic.main.fragment_guest_name_choose_pass_access.*

class SafetyWarningFragment : BaseHeaderSequenceFragment<GuestDetailsViewModel>(),
    ScreenSequenceDialogFragment.ExitConfirmable {

    override val viewModel: GuestDetailsViewModel by lazy { sequenceHost.inviteGuestViewModel }

    // Returns a new InviteGuestQuitPrompt on each call through the ExitConfirmable interface.
    override fun getExitPrompt(): ScreenSequenceDialogFragment.ExitConfirmable.ExitPrompt =
        ScreenSequenceDialogFragment.ExitConfirmable.ExitPrompt.InviteGuestQuitPrompt()

    override fun setupViewModel() {
        // The step is set before refreshState, so the refresh runs with CHOOSE_GUEST_NAME already
        // current.
        viewModel.step = GuestDetailsViewModel.Step.CHOOSE_GUEST_NAME
        viewModel.refreshState()
    }

    private fun observeViewModel() {
        // The emitted value is ignored; the field is refilled from the shared first name.
        viewModel.getNavigateBack().observe(viewLifecycleOwner) { showGuestName() }
        viewModel.getCanContinue().observe(viewLifecycleOwner) { setNextButtonEnabled(it) }
    }

    private fun showGuestName() {
        guest_edit_txt_name.setText(viewModel.firstName)
    }

    private fun setNextButtonEnabled(enabled: Boolean) {
        guest_fab_next.isEnabled = enabled
    }

    private fun requestContactsPermission(activity: BaseActivity) {
        // When a rationale should be shown, a No/Yes dialog explains the need first and its
        // listener continues to the request; otherwise the permission is requested at once.
        if (activity.shouldRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
            sequenceHost.messageHelper.showDialogWithButtons(
                R.string.read_contacts_dialog_title,
                R.string.guest_details_contact_permissions_message,
                R.string.No, R.string.Yes, null,
                { dialog, which -> onRationaleAccepted(activity, dialog, which) }
            )
        } else {
            requestContactsAccess(activity)
        }
    }

    // The dialog and button index are not consulted; each call goes straight to the permission
    // request.
    private fun onRationaleAccepted(activity: BaseActivity, dialog: DialogInterface, which: Int) {
        requestContactsAccess(activity)
    }

    private fun requestContactsAccess(activity: BaseActivity) {
        activity.checkAppPermission(Manifest.permission.READ_CONTACTS) { onContactsPermissionResult(it) }
    }

    // Any result other than PERMISSION_GRANTED does nothing, so the user must tap the icon again
    // to retry.
    private fun onContactsPermissionResult(result: Int) {
        if (result == PackageManager.PERMISSION_GRANTED) {
            viewModel.pickContact()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_guest_name_choose_pass_access, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setupViews() {
        guest_edit_txt_name.setText(viewModel.firstName)
        guest_fab_next.setOnClickListener { onNextClicked(it) }
        // Every keystroke writes to the shared firstName, so later screens see the latest text
        // without a separate save.
        guest_edit_txt_name.bindTextChanges { viewModel.firstName = it }
        guest_edit_txt_name_layout.setEndIconOnClickListener { onEndIconClicked(it) }
    }

    private fun onNextClicked(v: View) {
        // Submits nothing to the view model; whether the button can be tapped depends only on the
        // canContinue observer.
        sequenceHost.pushFragment(ChoosePassAccessFragment.create())
    }

    // Picks a contact directly when allowed, otherwise asks for the contacts permission first.
    private fun onEndIconClicked(v: View) {
        // The cast requires the host activity to be a BaseActivity and throws ClassCastException
        // for any other activity.
        val activity = requireActivity() as BaseActivity
        if (activity.isPermissionGranted(Manifest.permission.READ_CONTACTS)) {
            viewModel.pickContact()
        } else {
            requestContactsPermission(activity)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        observeViewModel()
    }

    companion object {
        fun create(): SafetyWarningFragment = SafetyWarningFragment()
    }
}
