/*
 * Signs users in, refreshes sessions and signs out by delegating to OAuthManager and turning its
 * session listener events into one ApiResult for the caller. Both login and refreshSession store
 * the caller's callback in pendingCallback and register the shared sessionListener. That listener
 * posts each event to the main thread and calls onValidateUserComplete, which on success updates
 * user preferences and reloads server URLs before answering. The credentials passed to login are
 * kept in fields so that the success path can store the username.
 */
package myq.sdk.internal.api.auth

import android.os.Handler
import android.os.Looper
import com.veldetro.network.framework.LoginError
import com.veldetro.network.framework.Session
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.MyQUtils
import myq.sdk.common.misc.OAuthManager
import myq.sdk.common.misc.ResponseCallback
import myq.sdk.common.misc.UserPreferences
import myq.sdk.common.misc.communication.ApiCommunicator
import myq.sdk.data.model.communication.Communication
import myq.sdk.external.api.auth.model.AuthOutcome
import myq.sdk.external.api.auth.model.AuthToken
import myq.sdk.external.api.auth.model.toAuthError
import myq.sdk.internal.api.ApiResult
import java.util.Date

/**
 * Implementation of [AuthApi].
 */
class AuthInteractor(
    private val authManager: OAuthManager = MyQTools.oAuthManager,
    private val networkClient: ApiCommunicator = MyQTools.networkClient,
    private val preferenceHelper: UserPreferences = MyQTools.preferenceHelper,
    private val forcedAuth: AuthState = AuthState,
    private val crashLogger: ResponseCallback = MyQTools.crashlytics
) : AuthApi {

    /**
     * Holds one callback at a time, so a second login or refreshSession before the first completes
     * replaces it. It is not cleared after use, so every later event that reaches sessionListener
     * calls it again.
     */
    private var pendingCallback: ((ApiResult<AuthOutcome, AuthToken>) -> Unit)? = null
    private var username: String? = null
    private var password: String? = null

    /**
     * Read on each call, so a later signIn or signOut changes what isAuthenticated returns.
     */
    private val authenticated: Boolean get() = authManager.hasValidAccessToken()

    override fun isAuthenticated(): Boolean = authenticated

    override fun logout() {
        networkClient.clearSecurityToken()
        networkClient.reloadServerUrls()
        authManager.signOut()
    }

    override fun login(
        username: String,
        password: String,
        callback: (ApiResult<AuthOutcome, AuthToken>) -> Unit
    ) {
        pendingCallback = callback

        this.username = username
        this.password = password

        // There are three cases. If both credentials are present, a fresh sign-in starts. If they
        // are empty but a refresh token is stored, the call only waits for the next session event.
        // Otherwise it fails at once through the callback with an error built from a LoginError.
        if (username.isNotEmpty() && password.isNotEmpty()) {
            authManager.login(username, password, sessionListener)
        } else if (authManager.hasRefreshToken()) {
            authManager.addListener(sessionListener)
        } else {
            val error = Communication.ApiResult(LoginError())
            callback(ApiResult.Error(error.toAuthError()))
        }
    }

    override fun refreshSession(callback: (ApiResult<AuthOutcome, AuthToken>) -> Unit) {
        // Unlike login, this does not set username, so a refresh on an instance that never logged
        // in reaches onValidateUserComplete with a null username.
        pendingCallback = callback
        authManager.addCallback(sessionListener)
    }

    override fun getAuthState(): AuthState = forcedAuth

    private val sessionListener = object : Session.SessionListener {
        override fun onSessionChanged(error: LoginError) {
            // All three events are posted to the main looper, so onValidateUserComplete and the
            // caller's callback always run on the main thread. Only onSessionChanged is a failure.
            Handler(Looper.getMainLooper()).post {
                onValidateUserComplete(false, Communication.ApiResult(error))
            }
        }

        override fun onSessionOpened() {
            Handler(Looper.getMainLooper()).post {
                onValidateUserComplete(true, Communication.ApiResult.empty())
            }
        }

        // The session reports a successful token refresh here (OAuthManager.notifyRefreshed, the
        // network's TokenAuthenticator "Refreshed"), so a refresh counts as a validated session.
        override fun onSessionFailed() {
            Handler(Looper.getMainLooper()).post {
                onValidateUserComplete(true, Communication.ApiResult.empty())
            }
        }
    }

    /**
     * Handles the result of a sign-in or session validation attempt.
     *
     * @param isSuccessful Whether the attempt was successful or not.
     * @param result Response from the server.
     */
    fun onValidateUserComplete(isSuccessful: Boolean, result: Communication.ApiResult) {
        // On success, preferences are updated and saved before the callback, so the caller sees
        // the new region, the last-active time and GDPR consent reset to false.
        if (isSuccessful) {
            preferenceHelper.setUserRegion(MyQUtils.getRegionCode())
            preferenceHelper.setLastActive(Date().time)
            networkClient.reloadServerUrls()
            preferenceHelper.setGdprConsented(false)

            // Copied to a local so the null checks smart-cast. Null means no login ran on this
            // instance, and empty means login was called with empty credentials while a refresh
            // token was stored. Both cases are logged with code 3 and not stored.
            val username = username
            if (username == null) {
                crashLogger.onErrorCode(
                    3,
                    "AuthInteractor.onValidateUserComplete",
                    "username is null"
                )
            } else if (username.isNotEmpty()) {
                preferenceHelper.setUsername(username)
            } else {
                crashLogger.onErrorCode(
                    3,
                    "AuthInteractor.onValidateUserComplete",
                    "username is empty"
                )
            }
            preferenceHelper.save()

            pendingCallback?.invoke(
                ApiResult.Success(AuthToken(username))
            )
        } else {
            // Failure leaves preferences untouched and reports the listener's LoginError converted
            // by toAuthError.
            pendingCallback?.invoke(
                ApiResult.Error(result.toAuthError())
            )
        }
    }
}
