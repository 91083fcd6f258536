package myq.sdk.external.api.auth

import android.app.Activity
import androidx.core.util.Consumer
import androidx.lifecycle.LiveData
import myq.sdk.common.misc.helpers.NetworkHelper
import myq.sdk.external.api.AccountApi
import myq.sdk.external.api.AuthenticationApi
import myq.sdk.external.api.auth.model.AuthOutcome
import myq.sdk.external.api.auth.model.AuthState
import myq.sdk.external.api.auth.model.AuthToken
import myq.sdk.external.api.model.ApiResult
import myq.sdk.internal.api.ApiResult as InteractorResult
import myq.sdk.internal.api.auth.AccountAuthInteractor
import myq.sdk.internal.api.auth.AuthApi
import myq.sdk.internal.api.auth.AuthInteractor
import myq.sdk.internal.api.auth.AuthSessionApi
import myq.sdk.internal.api.auth.SignOutInteractor
import myq.sdk.internal.api.utils.deliverResult

/**
 * Authentication API backed by the auth interactors. Results are delivered through [Consumer]
 * callbacks; the OAuth web-flow calls are delegated to [WebAuthHandler].
 */
class AuthApiImpl(
    private val authInteractor: AuthApi = AuthInteractor(),
    private val postAuthInteractor: AuthSessionApi = AccountAuthInteractor(),
    private val consumerCleanup: SignOutInteractor = SignOutInteractor(),
    private val networkHelper: NetworkHelper = NetworkHelper.getInstance(),
    oAuthApi: WebAuthHandler = OAuthApiAdapter()
) : AuthenticationApi, WebAuthHandler by oAuthApi {


    override val isAuthenticated get() = authInteractor.isAuthenticated
    /**
     * The state is read once at construction, so every observeSessionExpiry call returns this
     * same LiveData.
     */
    private val authState: LiveData<Unit> = authInteractor.authState.logoutEvent

    // region Auth
    override fun launchLogin(unregisterClazz: Class<out Activity>, onComplete: (() -> Unit)?) {
        // logout and onComplete run inside the signOut completion, so onComplete fires only after
        // both sign-out steps have run.
        consumerCleanup.signOut(unregisterClazz) {
            authInteractor.logout()
            onComplete?.invoke()
        }

    }

    /**
     * Logs in when the network is available, then fetches the post-auth data and combines
     * both results into an [AuthState].
     */
    override fun login(
        username: String,
        password: String,
        callback: Consumer<ApiResult<AuthOutcome, AuthState>>
    ) {
        // This check runs before any login request. When offline, the caller receives UnknownError
        // rather than a network-specific outcome.
        if (networkHelper.isConnected.not()) {
            callback.accept(ApiResult.Failure(AuthOutcome.UnknownError()))
            return
        }
        authInteractor.login(username, password) { authApiResult ->
            when (authApiResult) {
                is InteractorResult.Success -> {
                    // Scopes are fetched only after login succeeds, so a success here always pairs
                    // the new token with the scopes. If the scope fetch fails, the caller gets
                    // only that error and the token is not delivered.
                    postAuthInteractor.fetchSessionScopes { result ->
                        val authResult = when (result) {
                            is InteractorResult.Success -> ApiResult.Success(
                                AuthState(
                                    authApiResult.data,
                                    result.data
                                )
                            )

                            is InteractorResult.Error -> ApiResult.Failure(result.errorType)
                        }
                        callback.accept(authResult)
                    }

                }

                is InteractorResult.Error -> {
                    callback.accept(ApiResult.Failure(authApiResult.errorType))
                }
            }
        }
    }

    override fun verifyCredentials(
        username: String,
        password: String,
        callback: Consumer<ApiResult<AuthOutcome, AuthToken>>
    ) {
        // Unlike login, this skips the connectivity check and the scope fetch, and delivers the
        // token alone.
        authInteractor.login(username, password) { result ->
            result.deliverResult(callback)
        }
    }

    /**
     * Fetches the post-auth data for the current session and delivers the result to [callback].
     */
    override fun fetchScopes(callback: Consumer<ApiResult<AuthOutcome, Set<AccountApi.AccountUpdate>>>) {
        postAuthInteractor.fetchSessionScopes { apiResult -> apiResult.deliverResult(callback) }
    }

    /**
     * Returns the [LiveData] taken from the auth interactor's state when this instance was created.
     */
    override fun observeSessionExpiry(): LiveData<Unit> = authState

    override val events: AuthEvents
        get() = AuthEvents(authState)

    /**
     * A stored refresh token means the session came from the OAuth web flow.
     */
    override val isOAuthEnabled: Boolean
        get() = isSignedIn
    override fun refreshToken(callback: Consumer<ApiResult<AuthOutcome, AuthToken>>) {
        authInteractor.refreshSession { result ->
            result.deliverResult(callback)
        }
    }

    // endregion


}
