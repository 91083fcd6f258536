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
import myq.sdk.external.api.auth.model.AuthErrorMapper
import myq.sdk.external.api.auth.model.AuthOutcome
import myq.sdk.external.api.auth.model.AuthToken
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

    private var pendingCallback: ((ApiResult<AuthOutcome, AuthToken>) -> Unit)? = null
    private var username: String? = null
    private var password: String? = null

    /**
     * Read once when the interactor is built, so a later signIn or signOut does not change what
     * isAuthenticated returns.
     */
    private val authenticated: Boolean = authManager.hasValidAccessToken()

    override fun isAuthenticated(): Boolean = authenticated

    override fun signOut() {
        networkClient.clearSecurityToken()
        networkClient.rebuildFramework()
        authManager.signOut()
    }

    override fun signIn(
        username: String,
        password: String,
        callback: (ApiResult<AuthOutcome, AuthToken>) -> Unit
    ) {
        // Stored so that the listener, which answers later, can reach the caller; each new call
        // replaces the earlier callback.
        pendingCallback = callback

        this.username = username
        this.password = password

        // If either credential is empty, sign-in falls back to a stored refresh token. With
        // neither, the error is returned at once, before this method returns.
        if (username.isNotEmpty() && password.isNotEmpty()) {
            authManager.signIn(username, password, sessionListener)
        } else if (authManager.hasRefreshToken()) {
            authManager.refreshSession(sessionListener)
        } else {
            val error = Communication.ApiResult(LoginError())
            callback(ApiResult.Error(AuthErrorMapper.toAuthError(error)))
        }
    }

    override fun resumeSession(callback: (ApiResult<AuthOutcome, AuthToken>) -> Unit) {
        // Leaves username unset, so a success on this path reaches the null branch below and
        // yields a token built from null.
        pendingCallback = callback
        authManager.addCallback(sessionListener)
    }

    override fun forcedAuthState(): AuthState = forcedAuth

    private val sessionListener = object : Session.SessionListener {
        override fun onSessionChanged(error: LoginError) {
            // All three events are posted to the main looper, so onValidateUserComplete and the
            // caller's callback always run on the main thread.
            Handler(Looper.getMainLooper()).post {
                onValidateUserComplete(false, Communication.ApiResult(error))
            }
        }

        override fun onSessionOpened() {
            Handler(Looper.getMainLooper()).post {
                onValidateUserComplete(true, Communication.ApiResult.createSuccessful())
            }
        }

        override fun onSessionFailed() {
            Handler(Looper.getMainLooper()).post {
                onValidateUserComplete(false, Communication.ApiResult(LoginError()))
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
        if (isSuccessful) {
            preferenceHelper.setUserRegion(MyQUtils.getRegionCode())
            preferenceHelper.setLastActive(Date().time)
            networkClient.rebuildFramework()
            // Each successful sign-in resets consent to false.
            preferenceHelper.setGdprConsented(false)

            // Local copy so the smart cast to a non-null value holds across the checks below.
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
            // Saves after all setters so the region, last-active time, consent and username are
            // stored together.
            preferenceHelper.save()

            pendingCallback?.invoke(
                ApiResult.Success(AuthToken(username))
            )
        } else {
            pendingCallback?.invoke(
                ApiResult.Error(AuthErrorMapper.toAuthError(result))
            )
        }
    }
}
