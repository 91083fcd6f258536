/*
 * Adapts the callback-based CredentialsManager to the public CredentialsApi. Each method forwards
 * its arguments to one manager call. Inside that call's callback it converts the internal result:
 * success data is wrapped in a public result type, and an internal error's errorType is passed on
 * unchanged as the failure. The class keeps no state besides the manager, and the shown code
 * places no order on its calls.
 */
package myq.sdk.external.api.credentials

import androidx.core.util.Consumer
import myq.sdk.common.misc.SdkSettings
import myq.sdk.external.api.CredentialsApi
import myq.sdk.external.api.credentials.model.CredentialsError
import myq.sdk.external.api.credentials.model.EmailConfirmResult
import myq.sdk.external.api.credentials.model.EmailRequestResult
import myq.sdk.external.api.credentials.model.NewEmail
import myq.sdk.external.api.model.ApiResult
import myq.sdk.internal.api.credentials.CredentialsManager
import myq.sdk.internal.api.ApiResult as InternalApiResult

/**
 * The manager defaults to a new CredentialsManager, and any other instance can be passed in
 * instead.
 */
internal class CredentialsApiImpl(
    private val credentialsInteractor: CredentialsManager = CredentialsManager()
) : CredentialsApi {
    override fun fetchCredentials(
        email: String,
        callback: Consumer<ApiResult<CredentialsError, EmailRequestResult>>
    ) {
        // The app id is read from the SDK build mode on every call and is never stored.
        val appIdentifier = SdkSettings.BUILD_MODE.appId
        credentialsInteractor.resendConfirmation(email, appIdentifier) { result ->
            callback.accept(
                when (result) {
                    is InternalApiResult.Success -> {
                        ApiResult.Success(EmailRequestResult(result.data))
                    }
                    is InternalApiResult.Error -> {
                        // errorType is passed on as is, so the internal error type must already be
                        // a CredentialsError for this to compile.
                        ApiResult.Failure(result.errorType)
                    }
                }
            )
        }
    }

    override fun fetchCredentialTypes(
        newEmail: String,
        callback: Consumer<ApiResult<CredentialsError, NewEmail>>
    ) {
        credentialsInteractor.changeEmail(newEmail) { result ->
            callback.accept(
                when (result) {
                    is InternalApiResult.Success -> {
                        ApiResult.Success(NewEmail(result.data))
                    }
                    is InternalApiResult.Error -> {
                        ApiResult.Failure(result.errorType)
                    }
                }
            )
        }
    }

    override fun checkCredential(
        currentPassword: String,
        newPassword: String,
        callback: Consumer<ApiResult<CredentialsError, Boolean>>
    ) {
        credentialsInteractor.changePassword(currentPassword, newPassword) { result ->
            callback.accept(
                when (result) {
                    is InternalApiResult.Success -> {
                        // The manager's success data is dropped, so the caller learns only that
                        // the change succeeded.
                        ApiResult.Success(true)
                    }
                    is InternalApiResult.Error -> {
                        ApiResult.Failure(result.errorType)
                    }
                }
            )
        }
    }

    /**
     * This only flags a pending re-login on the manager. It takes no callback and returns nothing.
     */
    override fun cancel() {
        credentialsInteractor.flagReloginPending()
    }

    override fun updateCredential(
        addressEmail: String,
        codeConfirmation: String,
        callback: Consumer<ApiResult<CredentialsError, EmailConfirmResult>>
    ) {
        credentialsInteractor.verifyEmail(addressEmail, codeConfirmation) { result ->
            callback.accept(
                when (result) {
                    is InternalApiResult.Success -> {
                        // The manager's success data becomes the payload of EmailConfirmResult.
                        ApiResult.Success(EmailConfirmResult(result.data))
                    }
                    is InternalApiResult.Error -> {
                        ApiResult.Failure(result.errorType)
                    }
                }
            )
        }
    }
}
