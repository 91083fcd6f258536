/*
 * Checks three password fields set by the view, then asks the credentials API to verify the
 * current password and set the new one, reporting back only through one-shot events. A local
 * failure posts errorDialog and no network call is made. In the callback, keyboard dismissal and
 * field clearing are signalled before the outcome, and each error type becomes a field message, a
 * titled dialog, a session-expiry event or a toast.
 */
package com.veldetro.myq.features.account

import androidx.lifecycle.ViewModel
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.common.SingleLiveEvent
import myq.sdk.external.api.CredentialsApi
import myq.sdk.external.api.credentials.model.CredentialsError

class ChangePasswordViewModel(
        private val credentialsApi: CredentialsApi): ViewModel() {

    val successEvent = SingleLiveEvent<Void>()
    val toastMessage = SingleLiveEvent<String>()
    val sessionExpiredEvent = SingleLiveEvent<Void>()
    val errorDialog = SingleLiveEvent<Error>()
    val fieldErrorMessage = SingleLiveEvent<String>()
    public val loadingEvent = SingleLiveEvent<Void>()
    public val clearEvent = SingleLiveEvent<Void>()
    public val dismissKeyboardEvent = SingleLiveEvent<Void>()


    var currentPassword = ""
    var newPassword = ""
    var confirmPassword = ""

    /**
     * Holds string resource ids for a dialog title and message, not the text itself.
     */
    data class Error(val titleId : Int, val messageId : Int)

    fun cancel() {
        credentialsApi.cancel()
    }

    fun submit() {
        if(validateInput()) {
            loadingEvent.call()
            // Only the current and new password are sent; confirmPassword is used solely by the
            // local check. The callback fires dismissKeyboardEvent and clearEvent on success and
            // on error alike.
            credentialsApi.checkCredential(currentPassword, newPassword) { result ->
                dismissKeyboardEvent.call()
                clearEvent.call()
                result.onSuccess { successEvent.call() }
                result.onError {
                    when (it) {
                        is CredentialsError.Rejected ->  fieldErrorMessage.value = it.message
                        is CredentialsError.Conflict -> errorDialog.value =
                                Error(R.string.GenericErrorTitle,
                                        R.string.PasswordTooLongError)
                        is CredentialsError.Timeout -> errorDialog.value =
                                Error(R.string.PasswordStrength_Title,
                                        R.string.PasswordStrength_Message)
                        is CredentialsError.UnknownCredentialsError -> sessionExpiredEvent.call()
                        else -> toastMessage.value = it.message
                    }
                }
            }
        }
    }

    private fun validateInput(): Boolean {
        // Any empty field gives Missing_Information. Only when all three are filled is the
        // mismatch checked, so new "abc" with confirm "abd" gives AccountPasswordMismatch.
        val errorMessage = when {
            currentPassword.isNotEmpty() && newPassword.isNotEmpty() && confirmPassword.isNotEmpty() -> {
                when {
                    newPassword != confirmPassword -> Error(R.string.GenericErrorTitle, R.string.AccountPasswordMismatch)
                    else -> null
                }
            }
            else -> Error(R.string.Missing_Information, R.string.Empty_Fields)
        }
        return if (errorMessage != null) {
            errorDialog.value = errorMessage
            false
        } else {
            true
        }
    }
}
