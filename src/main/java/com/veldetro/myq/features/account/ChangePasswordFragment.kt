/*
 * Runs the change-password screen: it keeps a ChangePasswordViewModel in step with the current,
 * new and confirm password fields and turns the view model's events into dialogs, toasts, login
 * prompts and navigation. The host activity is stored in onCreateView, and the view model is
 * created in onViewCreated, which then binds the fields and starts observing. The save menu item
 * logs an analytics event and calls submit(). A success event shows a save toast and leaves the
 * screen through the activity's back handling.
 */
package com.veldetro.myq.features.account

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.ViewIds
import com.veldetro.myq.common.BaseHeaderFragment
import com.veldetro.myq.common.MyQBaseFragmentActivity
import com.veldetro.myq.helpers.PasswordRequirements
import com.veldetro.myq.view.ViewUtils
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.helpers.DialogHelper
import myq.sdk.common.misc.helpers.DialogHelper2 as MessageHelper
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen
import myq.sdk.external.api.AnalyticsApi

class ChangePasswordFragment : BaseHeaderFragment() {

    /**
     * Fetched on first use; it shows the error dialogs, while messageHelper from the activity
     * shows loading dialogs, toasts and dismissals.
     */
    private val errorHelper by lazy { DialogHelper.getInstance() }
    private val analytics: AnalyticsApi = ApiRegistry.trackerApi
    /**
     * Set in onCreateView; messageHelper and every handler that touches the activity need that to
     * have happened first.
     */
    private lateinit var activity: MyQBaseFragmentActivity
    private lateinit var viewModel: ChangePasswordViewModel

    override fun getAnalyticsScreen(): AnalyticsScreen = AnalyticsScreen.CHANGE_PASSWORD

    /**
     * Read from the activity on each access, so using it before onCreateView throws, because the
     * lateinit activity is still unset.
     */
    val messageHelper: MessageHelper
        get() = activity.messageHelper

    /**
     * Dismisses the messageHelper dialogs first, such as the loading dialog started by
     * loadingEvent, and only then shows the error.
     */
    private fun showError(message: String) {
        messageHelper.dismissAllDialogs()
        errorHelper.showErrorMessage(getActivity(), message)
    }

    /**
     * Dismisses the dialogs, shows the generic save toast and then backs out of the screen, in
     * that order.
     */
    private fun onSaveComplete() {
        messageHelper.dismissAllDialogs()
        messageHelper.showContextToast(activity, getString(R.string.GenericSaveMessage))
        activity.onBackPressed()
    }

    /**
     * Each observer is tied to viewLifecycleOwner, so it stops when the view is destroyed.
     * toastMessage dismisses the open dialogs before its error appears, while fieldErrorMessage
     * shows its error without dismissing anything.
     */
    private fun observeViewModel() {
        viewModel.successEvent.observe(viewLifecycleOwner) { onPasswordSaved() }
        viewModel.toastMessage.observe(viewLifecycleOwner, ::onErrorMessage)
        viewModel.errorDialog.observe(viewLifecycleOwner, ::onErrorDialog)
        viewModel.fieldErrorMessage.observe(viewLifecycleOwner, ::onToast)
        viewModel.sessionExpiredEvent.observe(viewLifecycleOwner) { onLoginRequired() }
        viewModel.loadingEvent.observe(viewLifecycleOwner) { onLoadingStarted() }
        viewModel.clearEvent.observe(viewLifecycleOwner) { onDismissMessage() }
        viewModel.dismissKeyboardEvent.observe(viewLifecycleOwner) { onDismissKeyboard() }
    }

    private fun onPasswordSaved() {
        onSaveComplete()
    }

    /**
     * A null message is shown as an empty string.
     */
    private fun onErrorMessage(message: String?) {
        showError(message ?: "")
    }

    private fun onDismissKeyboard() {
        activity.dismissKeyboard()
    }

    /**
     * A null Error is ignored; messageId and titleId are string resources that are resolved here.
     */
    private fun onErrorDialog(errorMessage: ChangePasswordViewModel.Error?) {
        errorMessage?.let {
            errorHelper.showErrorWithTitle(getActivity(),
                getString(it.messageId), getString(it.titleId))
        }
    }

    private fun onToast(message: String?) {
        errorHelper.showErrorMessage(getActivity(), message)
    }

    /**
     * Asks the activity for a security login with request code 1 and an empty callback.
     */
    private fun onLoginRequired() {
        activity.showSecurityLoginForResult({}, getString(R.string.AccountLogin), 1)
    }

    private fun onLoadingStarted() {
        // Cancelling this loading dialog goes through cancelRequest to viewModel.cancel().
        messageHelper.showLoadingWithCancel { cancelRequest() }
    }

    private fun cancelRequest() {
        viewModel.cancel()
    }

    private fun onDismissMessage() {
        messageHelper.dismissAllDialogs()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_save, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        setContentLayout(R.layout.fragment_change_password)
        setHasOptionsMenu(true)

        // The cast throws if the host is not a MyQBaseFragmentActivity.
        activity = getActivity() as MyQBaseFragmentActivity
        activity.setTitle(R.string.ChangePassword)
        // Keeps the soft keyboard hidden when the screen opens.
        activity.window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        )

        ViewUtils.disableAutofill(activity)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Save logs the submit event and then starts submit(). Other items fall through to the
     * superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            R.id.save -> {
                analytics.logSimpleEvent(AnalyticsCategory.MANAGE_ACCOUNT, AnalyticsAction.SUBMIT_PASSWORD_CHANGE)
                viewModel.submit()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to this fragment, so the factory runs only when no ChangePasswordViewModel is
        // stored for it yet.
        viewModel = ViewModelProvider(this, CredentialsViewModelFactory2(ApiRegistry.credentialsApi))
            .get(ChangePasswordViewModel::class.java)

        // Links the password guide to the new password field
        PasswordRequirements(context,
            view.findViewById<LinearLayout>(R.id.include_password_guide),
            view.findViewById<EditText>(ViewIds.edit_password_new))

        // Each finished edit copies the whole field text into the matching view model property.
        view.findViewById<EditText>(ViewIds.edit_password).bindTextChanges {
            viewModel.currentPassword = it
        }

        view.findViewById<EditText>(ViewIds.edit_password_new).bindTextChanges {
            viewModel.newPassword = it
        }

        view.findViewById<EditText>(ViewIds.edit_password_confirm).bindTextChanges {
            viewModel.confirmPassword = it
        }

        // This has to come after the viewModel assignment, because observeViewModel reads the
        // lateinit field.
        observeViewModel()
    }
}
