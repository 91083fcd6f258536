/*
 * Wraps credential operations (email change, password change, email verification and confirmation
 * resend) as callback calls that each deliver an ApiResult holding a CredentialsError or a String.
 * Local input checks run first, and a failed check calls back at once with no network request.
 * Remote work goes through the guestAccessApi of the injected ApiCommunicator. Password changes
 * also log in through AuthApi before and after the change. The only mutable state is
 * reloginPending, which flagReloginPending sets and the next changePassword login result consumes.
 */
package myq.sdk.internal.api.credentials

import androidx.core.util.PatternsCompat
import com.veldetro.utility.helpers.debugMessage
import com.veldetro.utility.helpers.errorMessage
import com.veldetro.utility.helpers.verboseMessage
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.communication.ApiCommunicator
import myq.sdk.common.misc.utils.identity
import myq.sdk.data.model.communication.method.base.MethodResult
import myq.sdk.data.model.errors.ChangeCredentialsError
import myq.sdk.external.api.credentials.model.CredentialsError
import myq.sdk.internal.api.ApiResult
import myq.sdk.internal.api.account.data.AccountDataImpl
import myq.sdk.internal.api.account.data.AccountDataStore
import myq.sdk.internal.api.auth.AuthApi
import myq.sdk.internal.api.auth.AuthInteractor

/**
 * Collaborators default to shared MyQTools instances and fresh AccountDataImpl and AuthInteractor
 * objects, so substitutes can be passed through the constructor.
 */
internal class CredentialsManager(
    private val networkClient: ApiCommunicator = MyQTools.networkClient,
    private val accountDataInteractor: AccountDataStore = AccountDataImpl( ),
    private val authInteractor: AuthApi = AuthInteractor( MyQTools.oAuthManager )
)
{
    /**
     * While true, the next changePassword login completion is dropped and the flag is cleared, so
     * one flag drops at most one result.
     */
    private var reloginPending: Boolean = false

    /**
     * Repeated calls before a login completes still drop only one result.
     */
    fun flagReloginPending( )
    {
        reloginPending = true
    }

    /**
     * Runs after the server accepts a new password and logs in again with the new credentials.
     * Success delivers the new password. A failed login is reported to crashlytics and mapped to
     * UnknownCredentialsError, which drops the underlying error.
     */
    private fun sendCredentialChange(
        username: String,
        password: String,
        callback: ( ApiResult<CredentialsError, String> ) -> Unit
    )
    {
        authInteractor.login(
            username,
            password
        ) { loginResult ->
            "password change's subsequent login request".debugMessage( )
            loginResult.fold(
                doError = {
                    MyQTools.crashlytics.onApiError(
                        ChangeCredentialsError(
                            code = ChangeCredentialsError.ChangeCredentialsCode.ERROR_40100,
                            throwable = Throwable( "post-changepassword, fresh login failed" )
                        )
                    )
                    callback.invoke(
                        ApiResult.Error( CredentialsError.UnknownCredentialsError( ) )
                    )
                },
                doSuccess = { response ->
                    callback.invoke( ApiResult.Success( password ) )
                }
            )
        }
    }

    fun changeEmail(
        newEmail: String,
        callback: ( ApiResult<CredentialsError, String> ) -> Unit
    )
    {
        // An empty string would also fail the pattern below, but testing it first gives it its own
        // message.
        if ( newEmail.isEmpty( ) )
        {
            callback.invoke( ApiResult.Error( CredentialsError.InvalidEmail( "newEmail was null or empty" ) ) )
            return
        }
        if ( !PatternsCompat.EMAIL_ADDRESS.matcher( newEmail ).matches( ) )
        {
            callback.invoke( ApiResult.Error( CredentialsError.InvalidCode( "invalid email address" ) ) )
            return
        }

        val username = accountDataInteractor.profile.email
        networkClient.guestAccessApi.setDeviceAlias(
            username,
            newEmail
        ) { response ->
            when ( response )
            {
                is MethodResult.Unsuccessful.Rejected ->
                    callback.invoke( ApiResult.Error( CredentialsError.Unauthorized( response.error.errorMessage ) ) )
                is MethodResult.Unsuccessful.Empty ->
                    callback.invoke( ApiResult.Success( username ) )
            }.identity()
        }
    }

    /**
     * The steps run in order and each starts only after the previous one succeeds: local checks, a
     * login with currentPassword, resetDevice with newPassword, then a fresh login through
     * sendCredentialChange.
     */
    fun changePassword(
        currentPassword: String,
        newPassword: String,
        callback: ( ApiResult<CredentialsError, String> ) -> Unit
    )
    {
        // Only the first failing rule is reported, so an empty newPassword returns here before any
        // strength check.
        if ( newPassword.isEmpty( ) || currentPassword.isEmpty( ) )
        {
            callback.invoke( ApiResult.Error( CredentialsError.InvalidEmail( "a password field was null or empty" ) ) )
            return
        }

        if ( !MyQTools.isPasswordStrong( newPassword ) )
        {
            callback.invoke( ApiResult.Error( CredentialsError.Timeout( "weak password strength" ) ) )
            return
        }

        // Length is checked after strength, so a password that is both too long and weak reports
        // weakness.
        if ( !MyQTools.isPasswordWithinMaxLength( newPassword ) )
        {
            callback.invoke( ApiResult.Error( CredentialsError.Conflict( "password too long" ) ) )
            return
        }

        // The login targets the account whose email is held in AccountDataStore.
        val username = accountDataInteractor.profile.email
        authInteractor.login(
            username,
            currentPassword
        ) { loginResult ->
            // A pending flag swallows this login result once, without calling back
            if ( reloginPending )
            {
                reloginPending = false
                // The callback is never invoked for this call, so a caller waiting on it gets no
                // result.
                return@login
            }
            // On a failed login the new password is never sent, and the error message is passed on
            // as Rejected.
            loginResult.fold(
                doError = { errorResponse ->
                    "oAuth fail".errorMessage( )
                    callback( ApiResult.Error( CredentialsError.Rejected( errorResponse.message ) ) )
                },
                doSuccess = {
                    networkClient.guestAccessApi.resetDevice( newPassword ) { response ->
                        when ( response )
                        {
                            is MethodResult.Unsuccessful.Rejected ->
                            {
                                "changePasswordSuccessful!".verboseMessage( )
                                // A rejected reset ends the flow without the second login.
                                callback.invoke(
                                    ApiResult.Error( CredentialsError.Unauthorized( response.error.errorMessage ) )
                                )
                            }
                            is MethodResult.Unsuccessful.Empty ->
                            {
                                "changePasswordSuccessful!".verboseMessage( )
                                // The caller's callback is passed along, so the final outcome
                                // comes from the post-change login.
                                sendCredentialChange( username, newPassword, callback )
                            }
                        }.identity()
                    }
                }
            )
        }
    }

    /**
     * No local validation is done here, and both strings go out as given. Rejected maps
     * error.description, while the other methods use errorMessage.
     */
    fun verifyEmail(
        addressEmail: String,
        codeConfirmation: String,
        callback: ( ApiResult<CredentialsError, String> ) -> Unit
    )
    {
        networkClient.guestAccessApi.setDeviceSerial( addressEmail, codeConfirmation ) { response ->
            when ( response )
            {
                is MethodResult.Unsuccessful.Rejected ->
                    callback.invoke( ApiResult.Error( CredentialsError.Unauthorized( response.error.description ) ) )
                is MethodResult.Unsuccessful.Empty ->
                    callback.invoke( ApiResult.Success( addressEmail ) )
            }.identity()
        }
    }

    fun resendConfirmation(
        email: String,
        applicationId: String,
        callback: ( ApiResult<CredentialsError, String> ) -> Unit
    )
    {
        // An empty email also fails this pattern, so no separate emptiness check is needed.
        if ( !PatternsCompat.EMAIL_ADDRESS.matcher( email ).matches( ) )
        {
            callback.invoke( ApiResult.Error( CredentialsError.InvalidCode( "invalid email address" ) ) )
            return
        }

        // Success returns the email that was passed in, and applicationId is forwarded unchanged.
        networkClient.guestAccessApi.setDeviceName( email, applicationId ) { response ->
            when ( response )
            {
                is MethodResult.Unsuccessful.Rejected -> callback.invoke(
                    ApiResult.Error( CredentialsError.Unauthorized( response.error.errorMessage ) )
                )
                is MethodResult.Unsuccessful.Empty ->
                    callback.invoke( ApiResult.Success( email ) )
            }.identity()
        }
    }
}
