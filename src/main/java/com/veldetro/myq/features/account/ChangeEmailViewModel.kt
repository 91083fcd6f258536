package com.veldetro.myq.features.account

import androidx.core.util.PatternsCompat
import androidx.lifecycle.ViewModel
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.common.SingleLiveEvent
import com.veldetro.utility.helpers.Logger
import myq.sdk.ApiRegistry
import myq.sdk.external.api.CredentialsApi
import myq.sdk.external.api.credentials.model.CredentialInfo
import myq.sdk.external.api.credentials.model.CredentialsError
import myq.sdk.external.api.model.ApiResult

/**
 * ViewModel for changing the user's email.
 *
 * @property credentialsApi shared Api for managing credential types.
 * @property currentEmail A ReadOnly value representing the current users email
 * @property dialogError set when an error occurs
 * @property emailsValidated set when the email is valid and the user clicks on change email
 * @property changedEmail the new email
 * @property changeError error from API
 * @property emailText The email the user is trying to change it to
 * @property confirmEmailText The confirmation of email
 * @property requestSent set when the email change request is sent
 * @property requestReturned set when the request returns
 * @property requestCleared When loading should clear
 *
 * @property newEmail the new email
 * @property confirmEmail the confirmation of the new email
 */
class ChangeEmailViewModel(private val credentialsApi: CredentialsApi, private val currentEmail: String = ApiRegistry.accountApi.userProfile.email) :
    ViewModel() {

    val dialogError = SingleLiveEvent<ErrorMessage>()
    val emailsValidated = SingleLiveEvent<Void>()
    val changedEmail = SingleLiveEvent<String>()
    val changeError = SingleLiveEvent<String>()
    val emailText = SingleLiveEvent<String>()
    val confirmEmailText = SingleLiveEvent<String>()
    val requestSent = SingleLiveEvent<Void>()
    val requestReturned = SingleLiveEvent<Void>()
    val requestCleared = SingleLiveEvent<Void>()

    var newEmail = ""
    var confirmEmail = ""

    /**
     * Sends a request to the back end to perform the email change.
     */
    fun sendEmail() {
        // requestSent fires as soon as the request is sent, before any result arrives.
        requestSent.call()
        // The credential lookup result is handled in submitEmailChange, which publishes
        // changedEmail or an error.
        credentialsApi.fetchCredentialTypes(newEmail) { result -> submitEmailChange(this, result) }
    }

    /**
     * Checks if emails are valid.
     *
     * @param newEmail some new email
     * @param confirmEmail some confirmation email for new email
     * @return true if emails are valid
     */
    private fun validateEmails(newEmail: String, confirmEmail: String): Boolean {
        // Checks run in order and only the first failing one sets dialogError; an empty
        // confirmation with a malformed new email reports CompleteFieldsError.
        when {
            //check for empty emails first
            newEmail.isEmpty() || confirmEmail.isEmpty() ->
                dialogError.value = ErrorMessage(titleId = null, messageId = R.string.CompleteFieldsError)
            //then validate an email address
            !PatternsCompat.EMAIL_ADDRESS.matcher(newEmail).matches() ->
                dialogError.value = ErrorMessage(titleId = null, messageId = R.string.AccountEmailInvalid)
            //make sure both match
            !newEmail.equals(confirmEmail, true) ->
                dialogError.value = ErrorMessage(titleId = null, messageId = R.string.AccountNewEmailMismatch)
            else -> return true
        }
        // Reached only after one of the branches above has set dialogError.
        return false
    }

    /**
     * completes the update request and sets the appropriate messages.
     *
     * @param viewModel ChangeEmailViewModel that has a 'newEmail'
     * @param newChangeEmail attempts the change in email address
     */
    private fun submitEmailChange(
        viewModel: ChangeEmailViewModel,
        newChangeEmail: ApiResult<CredentialsError, CredentialInfo>
    ) {
        // Both loading events fire before the result is inspected, whether it succeeded or failed.
        viewModel.requestCleared.call()
        viewModel.requestReturned.call()
        newChangeEmail
            .onSuccess {
                Logger.verboseMessage("OldEmail: ${it.username} New Email: ${viewModel.newEmail}")
                viewModel.changedEmail.value = it.username
            }
        newChangeEmail
            .onError {
                // InvalidCode and InvalidEmail map to fixed messages; any other error passes its
                // own message to changeError.
                when (it) {
                    is CredentialsError.InvalidCode -> viewModel.dialogError.setValue(
                        ErrorMessage(titleId = null, messageId = R.string.AccountEmailInvalid
                        )
                    )
                    is CredentialsError.InvalidEmail -> viewModel.dialogError.setValue(
                        ErrorMessage(titleId = null, messageId = R.string.invalid_email_or_password
                        )
                    )
                else -> {
                        Logger.verboseMessage("change failed: ${it.message}")
                        viewModel.changeError.setValue(it.message)
                    }
                }
            }
    }

    /**
     * Use this method to stop any call that's in progress.
     */
    fun cancel() = credentialsApi.cancel()

    /**
     * Attempts to change the email if it is successful call change email
     */
    fun changeEmail() {
        // emailsValidated fires only when every check passes; otherwise dialogError already holds
        // the reason.
        val success = validateEmails(newEmail, confirmEmail)
        if (success) emailsValidated.call()
    }
}
