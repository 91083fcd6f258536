package myq.sdk.external.api

import android.app.Activity
import androidx.core.util.Consumer
import androidx.lifecycle.LiveData
import myq.sdk.external.api.auth.AuthEvents
import myq.sdk.external.api.auth.WebAuthHandler
import myq.sdk.external.api.auth.model.AuthOutcome
import myq.sdk.external.api.auth.model.AuthState
import myq.sdk.external.api.auth.model.AuthToken
import myq.sdk.external.api.model.ApiResult

interface AuthenticationApi : WebAuthHandler {

    val isAuthenticated: Boolean

    /**
     * Checks the credentials against the server and answers with the token alone. Empty username
     * and password fall back to the stored refresh token.
     */
    fun verifyCredentials(
        username: String = "",
        password: String = "",
        callback: Consumer<ApiResult<AuthOutcome, AuthToken>>
    )

    fun fetchScopes(callback: Consumer<ApiResult<AuthOutcome, Set<AccountApi.AccountUpdate>>>)

    fun observeSessionExpiry(): LiveData<Unit>

    /**
     * The same session-expiry events as [observeSessionExpiry], for listeners that subscribe.
     */
    val events: AuthEvents

    fun launchLogin(unregisterClazz: Class<out Activity>, onComplete: (() -> Unit)?)

    /**
     * Takes the same inputs as verifyCredentials but answers with AuthState instead of AuthToken.
     */
    fun login(
        username: String = "",
        password: String = "",
        callback: Consumer<ApiResult<AuthOutcome, AuthState>>
    )

    fun refreshToken(callback: Consumer<ApiResult<AuthOutcome, AuthToken>>)

    /**
     * True when the session was opened through the OAuth web flow, so a refresh token stands in
     * for the password.
     */
    val isOAuthEnabled: Boolean
}
