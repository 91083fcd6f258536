/*
 * Runs the screen where the user types and confirms a new email address and submits it with the
 * Save menu item. Each keystroke is copied into ChangeEmailViewModel, and Save logs an analytics
 * event and calls changeEmail. The screen then reacts only to the view model's LiveData streams.
 * Validation leads to a network check and sendEmail, and request start and return show and hide a
 * cancellable loading dialog. A changed email opens a username entry sequence whose dismissal
 * leaves the screen, and the error streams show dialogs. activity is set in onCreateView, before
 * onViewCreated registers the observers whose callbacks use it.
 */
package com.veldetro.myq.features.account

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.BaseHeaderFragment
import com.veldetro.myq.common.MyQBaseFragmentActivity
import com.veldetro.myq.features.multiuser.invitation.ScreenSequenceDialogFragment
import com.veldetro.myq.view.ViewUtils
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQUtils
import myq.sdk.common.misc.helpers.DialogHelper
import myq.sdk.common.misc.helpers.NetworkHelper
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.external.api.AnalyticsApi

class ChangeEmailFragment : BaseHeaderFragment() {

    /**
     * Assigned in onViewCreated. ViewModelProvider(this, ...) scopes it to this fragment, so it is
     * kept across configuration changes of this fragment.
     */
    private lateinit var viewModel: ChangeEmailViewModel

    /**
     * Resolved lazily, so the shared DialogHelper instance is fetched only when an error is first
     * shown.
     */
    private val errorHelper: DialogHelper by lazy { DialogHelper.getInstance() }
    private val analytics: AnalyticsApi = ApiRegistry.trackerApi
    /**
     * Set in onCreateView, which runs before onViewCreated registers the observers that
     * dereference it.
     */
    private lateinit var activity: MyQBaseFragmentActivity



    override fun getAnalyticsScreen(): AnalyticsEvents.AnalyticsScreen  = AnalyticsEvents.AnalyticsScreen.CHANGE_EMAIL

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_save, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        setContentLayout(R.layout.fragment_change_email)

        // The cast throws ClassCastException if the host is any other activity type.
        activity = getActivity() as MyQBaseFragmentActivity
        activity.setTitle(R.string.Title_ChangeEmail)
        // Without this flag onCreateOptionsMenu is not called and the Save item never appears.
        setHasOptionsMenu(true)
        ViewUtils.disableAutofill(activity)

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem) : Boolean {
        return if (item.itemId == R.id.save) {
            analytics.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.MANAGE_ACCOUNT, AnalyticsEvents.AnalyticsAction.SUBMIT_EMAIL_CHANGE)
            // Nothing is returned here; the fragment learns the outcome only through the streams
            // registered in observeViewModel.
            viewModel.changeEmail()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The factory passes ApiRegistry.credentialsApi into the view model, which the default
        // provider could not supply.
        viewModel = ViewModelProvider(this, CredentialsViewModelFactory(ApiRegistry.credentialsApi)).get(ChangeEmailViewModel::class.java)

        val  editEmailNew =  requireView().findViewById<EditText>(ViewIds.editEmailNew)
        // Assigning the array replaces any filters set by the layout with only the emoji filter.
        // Turning off long click blocks the text selection and paste menu.
        editEmailNew.filters = arrayOf(MyQUtils.EMOJI_FILTER)
        editEmailNew.isLongClickable = false
        // Each change reported here overwrites newEmail, so the model holds the latest text when
        // Save is tapped.
        editEmailNew.bindTextChanges { viewModel.newEmail = it }

        val editEmailConfirm = requireView().findViewById<EditText>(ViewIds.editEmailConfirmNew)
        editEmailConfirm.filters = arrayOf(MyQUtils.EMOJI_FILTER)
        editEmailConfirm.isLongClickable = false
        editEmailConfirm.bindTextChanges { viewModel.confirmEmail = it }

        // Observers are bound to viewLifecycleOwner, so they are removed with the view and a
        // re-created view does not register duplicates.
        observeViewModel()
    }

  private fun observeViewModel() {
      // Handlers pair with streams by position, not by name; for example, emailText shows the
      // reset-password-done dialog.
      viewModel.emailsValidated.observe(viewLifecycleOwner, ::onEmailsValidated)
      viewModel.changedEmail.observe(viewLifecycleOwner, ::onUsernameRequested)
      viewModel.changeError.observe(viewLifecycleOwner, ::onErrorMessage)
      viewModel.emailText.observe(viewLifecycleOwner, ::onResetPasswordDone)
      viewModel.confirmEmailText.observe(viewLifecycleOwner, ::onShowError)
      viewModel.dialogError.observe(viewLifecycleOwner, ::onResultReceived)
      viewModel.requestSent.observe(viewLifecycleOwner, ::onRequestSent)
      viewModel.requestReturned.observe(viewLifecycleOwner, ::onLoadingHidden)
      viewModel.requestCleared.observe(viewLifecycleOwner, ::onHideKeyboard)
    }

    private fun onEmailsValidated(v: Void?) {
        // sendEmail runs only when the network check passes; otherwise nothing is sent.
        if (NetworkHelper.getInstance().checkNetworkAndPrompt(activity, true)) {
            viewModel.sendEmail()
        }
    }

    /**
     * The loading dialog's cancel action goes to cancelRequest, which cancels the pending
     * request.
     */
    private fun onRequestSent(v: Void?) = activity.messageHelper.showLoadingWithCancel(::cancelRequest)

    private fun cancelRequest() {
        viewModel.cancel()
    }

    private fun onLoadingHidden(v: Void?) = activity.messageHelper.dismissAllDialogs()

    private fun onHideKeyboard(v: Void?) = activity.dismissKeyboard()

    /**
     * Dismisses the loading dialog first so the sequence dialog is not stacked with it. s is
     * passed on as the GuestUsernameEntry argument, and "username" is the fragment manager tag.
     */
    private fun onUsernameRequested(s: String) {
        activity.messageHelper.dismissAllDialogs()
        ScreenSequenceDialogFragment.newInstance(ScreenSequenceDialogFragment.SupportedSequence.GuestUsernameEntry(s), ::onEmailSentDismissed).show(
                activity.supportFragmentManager, "username")
        activity.dismissKeyboard()
    }

    /**
     * Called when the username sequence closes. Its parameters are not used; it logs the event and
     * leaves the screen through onBackPressed.
     */
    private fun onEmailSentDismissed(dialog: ScreenSequenceDialogFragment, i: Int) {
        analytics.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.EMAIL_SENT, AnalyticsEvents.AnalyticsAction.DONE)
        activity.onBackPressed()
    }

    /**
     * Shows the error and also dismisses the messageHelper dialogs, such as the loading dialog
     * from onRequestSent.
     */
    private fun onErrorMessage(s: String) {
        errorHelper.showErrorMessage(getActivity(), s)
        activity.messageHelper.dismissAllDialogs()
    }

    /**
     * s is the format argument inserted into the ResetPasswordDoneAlertMessage text. The OK button
     * only dismisses the dialog.
     */
    private fun onResetPasswordDone(s: String) {
        activity.messageHelper.showPositiveDialogWithFormat(R.string.ResetPasswordDoneAlertTitle,
                R.string.ResetPasswordDoneAlertMessage,
                R.string.OK,
                { reason, i -> dismissDialog(reason, i) }, s)
    }

    private fun dismissDialog(reason: DialogInterface, i: Int) {
        reason.dismiss()
    }

    private fun onShowError(s: String) {
        errorHelper.showErrorMessage(activity, s)
    }

    /**
     * Null values are ignored. A null titleId shows messageId alone; otherwise both ids are
     * resolved with getString and shown as message and title.
     */
    private fun onResultReceived(r: ErrorMessage?) {
        r?.let {
            if (it.titleId == null) {
                errorHelper.showError(getActivity(), it.messageId)
            } else {
                errorHelper.showErrorWithTitle(getActivity(), getString(it.messageId), getString(it.titleId))
            }
        }
    }
}
