/*
 * Runs an OAuth authorization-code login with a PKCE S256 challenge in a hidden WebView, and keeps
 * the resulting tokens for the network layer's Session. Each finished page is checked for an
 * errorId or code query parameter, and page validation errors come back through a JavaScript
 * bridge. A code starts the token exchange, and saveTokens stores the tokens and an early expiry,
 * then notifies and clears all listeners. A per-step handler timeout fails a stalled attempt, and
 * latch-backed locks serialize access-token and refresh work. init must run first.
 */
package myq.sdk.common.misc

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.veldetro.network.framework.LoginError
import com.veldetro.network.framework.Session
import com.veldetro.network.framework.Session.SessionListener
import com.veldetro.network.framework.model.auth.TokenResponse
import com.veldetro.utility.helpers.Logger
import myq.sdk.common.misc.communication.ApiCommunicator
import myq.sdk.common.misc.communication.method.IdentityAuthMethod
import myq.sdk.data.model.errors.OAuthError
import myq.sdk.internal.api.auth.AuthState
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.math.max

@SuppressLint("SetJavaScriptEnabled")
class OAuthManager(
        private val appContext: Context,
        private val forcedAuthorization: AuthState = AuthState,
        private val handler: Handler = Handler(),
        private val crashlytics: ResponseCallback = MyQTools.crashlytics
) : Session {

    // region Interfaces
    private interface AuthPageCallback {
        /**
         * Called from onPageFinished after every finished page, not only the first.
         */
        fun onReady()
    }
    // endregion

    // region Variables
    // Login webview
    private var webView: WebView? = null

    // Authentication
    private lateinit var networkClient: ApiCommunicator
    @Volatile
    private var accessToken: String = ""
    private var sessionToken: String = ""
    @Volatile
    private var refreshToken: String = ""
    private var authCode: String = ""
    private var codeVerifier: String = ""
    private var codeChallenge: String = ""
    /**
     * Seconds, used when a token response carries no expiresIn.
     */
    private var defaultTokenLifetime: Long = 3_600L
    @Volatile
    private var tokenExpiryMillis: Long = 0L

    /**
     * Paired with accessTokenLatch: isAuthenticated claims it and arms a new latch, connect
     * releases it, and reset blocks until then.
     */
    @Volatile
    private var accessTokenLocked = false
    /**
     * Paired with refreshLatch: isConnected claims it, unlockRefresh (via saveTokens) releases it,
     * and clearSession waits for that.
     */
    @Volatile
    private var refreshLocked = false

    /**
     * Both latches are replaced on each claim, so a waiter blocks on whichever latch the field
     * held when it read it.
     */
    private var accessTokenLatch = CountDownLatch(1)
    private var refreshLatch = CountDownLatch(1)

    // Timeout
    private var currentStep: LoginStep = LoginStep.Refresh_Request

    // Preferences
    private lateinit var preferences: UserPreferences

    // Listener
    private val listeners = CopyOnWriteArraySet<SessionListener>()

    // endregion

    // region Session Properties
    @Synchronized
    override fun getHost(): String = accessToken

    /** The current OAuth access token; empty when signed out. (Session.getHost answers the same.) */
    @Synchronized
    fun getAccessToken(): String = accessToken

    override fun getRegion(): String = sessionToken

    // The network sends Session.token as the refresh_token of a token refresh.
    @Synchronized
    override fun getToken(): String = refreshToken

    /**
     * Same value as getToken; hasRefreshToken and saveTokens read the refresh token through this
     * userId getter.
     */
    @Synchronized
    override fun getUserId(): String = refreshToken
    // endregion

    // region Login URLs
    private fun buildAuthUrl(forced: Boolean, silent: Boolean): String {
        // createCodeVerifier returns a stored verifier unchanged, so every URL built by one
        // instance carries the same challenge that matches the verifier sent with the code.
        codeVerifier = createCodeVerifier()
        codeChallenge = sha256Base64(codeVerifier)
        return networkClient.identityAuthMethod.getAuthorizationUrl(codeChallenge, forced, silent)
    }

    /**
     * The only builder used by loadAuthPage: neither forced nor silent.
     */
    fun buildLoginUrl(): String {
        return buildAuthUrl(false, false)
    }

    /** The authorize URL with sign-up set (getAuthorizationUrl's second parameter). */
    fun buildSignUpUrl(): String = buildAuthUrl(true, false)

    fun buildAuthUrlSilent(): String = buildAuthUrl(false, true)

    /**
     * Both flags set.
     */
    fun buildAuthUrlForced(): String = buildAuthUrl(true, true)

    private fun createCodeVerifier(): String {
        if (codeVerifier.isNotEmpty()) return codeVerifier
        val secureRandom = SecureRandom()
        // 32 random bytes encode to a 43-character base64url string without padding, the shortest
        // verifier length PKCE allows.
        val bytes = ByteArray(32)
        secureRandom.nextBytes(bytes)
        val encoding = Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP
        return Base64.encodeToString(bytes, encoding)
    }
    // endregion

    // region Login
    fun login(username: String, password: String, callback: SessionListener) {
        // The callback is registered first, so a timeout or page error during the flow reaches it.
        listeners.add(callback)
        // Starts the 20 s WebView timer; later steps restart the timer with their own limits.
        startTimeout(LoginStep.Webview)
        webView = WebView(appContext)
        log(Log.VERBOSE, "oauth", "OAuthManager - init webview")
        // The view is never attached to a layout; it only runs the page and the injected scripts.
        webView?.visibility = View.GONE
        webView?.settings?.javaScriptEnabled = true
        webView?.let { view ->
            loadAuthPage(view, object : AuthPageCallback {
                override fun onReady() {
                    // Credentials are injected and sign-in clicked again on every page load,
                    // including redirect pages.
                    injectCredentials(view, username, password)
                }
            })
        }
    }
    // endregion

    // region Error Management
    private fun startTimeout(step: LoginStep) {
        // Clears any pending timer first, so only the current step's timeout is queued.
        cancelTimeout()
        currentStep = step
        handler.postDelayed(timeoutRunnable, step.timeout)
    }

    /**
     * Maps the step that stalled to its OAuthError code, then fails all listeners with code -9990
     * through notifyFailed, which also clears the timer and listeners.
     */
    private val timeoutRunnable = Runnable {
        val exception = "OAuthManager - Login timed out on ${currentStep.string}"
        when (currentStep) {
            LoginStep.Webview -> {
                // Only the WebView step has a view to tear down.
                destroyWebViewOnMain()
                crashlytics.onApiError(OAuthError(OAuthError.OAuthErrorCode.ERROR_40110, Throwable(exception)))
            }
            LoginStep.Request_Tokens ->
                crashlytics.onApiError(OAuthError(OAuthError.OAuthErrorCode.ERROR_40111, Throwable(exception)))
            LoginStep.Refresh_Request ->
                crashlytics.onApiError(OAuthError(OAuthError.OAuthErrorCode.ERROR_40112, Throwable(exception)))
        }

        notifyFailed(LoginError(code = "-9990", message = exception))
    }

    private fun cancelTimeout() {
        handler.removeCallbacks(timeoutRunnable)
    }
    // endregion

    // region JavaScript Error Management
    @JavascriptInterface
    fun getErrors(jsMessage: String, jsAccountActivatedError: String) {
        log(Log.VERBOSE, "oauth", "OAuthManager - getError triggered message: $jsMessage, AAError: $jsAccountActivatedError")
        val message = jsMessage.stripQuotes()
        val accountActivationError = jsAccountActivatedError.stripQuotes()

        // The script sends the literal 'null' when the validation-errors element is missing;
        // quotes and newlines are stripped first so that value compares equal.
        if (message != "null") {
            // The script leaves code as 'null' when email-not-approved is missing, which is
            // non-empty and gives an empty code; 204 is chosen only when that element exists with
            // empty text.
            val error = if (accountActivationError.isNotEmpty()) "" else "204"
            destroyWebViewOnMain()
            val errorModel = OAuthError(
                    OAuthError.OAuthErrorCode.ERROR_40103, Throwable(
                    "oauth: login failure - JS getErrors"
            )
            )
            logError(errorModel)

            notifyFailed(LoginError(code = error, message = message))
        }
    }
    // endregion

    // region WebView
    private fun loadBlank(view: WebView) {
        view.loadUrl("about:blank")
    }

    fun injectCredentials(wb: WebView, username: String, password: String) {
        injectField(wb, "Email", username)
        injectField(wb, "Password", password)
        // The IIFE keeps the helper variable l out of page globals; the button is re-enabled
        // before the click.
        wb.loadUrl("javascript: ${JS_BEGIN}l=document.getElementById('btn-signin');" +
                "l.disabled = false;" +
                "l.click();$JS_END")
        log(Log.VERBOSE, "oauth", "OAuthManager - injection completed")
    }

    /**
     * Error handling runs before the code check for every finished URL.
     */
    fun onPageLoaded(view: WebView?, url: String?) {
        if (url != null) {
            handlePageUrl(view, url)
            handleRedirectUrl(url)
        }
    }

    private fun injectField(view: WebView, fieldId: String, value: String) {
        view.loadUrl("javascript: $JS_BEGIN" +
                "document.getElementById('$fieldId').value = window.atob('${base64Encode(value)}');$JS_END")
    }

    private fun handlePageUrl(view: WebView?, url: String) {
        handleErrorUrl(url)
        injectErrorScript(view)
    }

    private fun handleRedirectUrl(url: String) {
        val parsed = Uri.parse(url)
        // Only hierarchical URIs are queried, so opaque ones such as about:blank yield an empty
        // code.
        val extractedCode = getCodeParam(parsed)
        if (extractedCode.isNotEmpty()) {
            authCode = extractedCode
            log(Log.VERBOSE, "oauth", "OAuthManager - !code.isEmpty")
            destroyWebViewOnMain()
            // Teardown is only posted, so the exchange starts before the view is gone.
            requestAccessToken()
        }
    }

    private fun injectErrorScript(view: WebView?) {
        if (view != null) {
            view.addJavascriptInterface(this, "JSComms")
            // message is read before code, so with validation-errors present and
            // email-not-approved missing, message keeps its text while code stays 'null'; finally
            // always calls back.
            view.loadUrl(
                    "javascript: $JS_BEGIN" +
                            "var message = 'null';" +
                            "var code = 'null';" +
                            "try {" +
                            "message = document.getElementById('validation-errors').textContent;" +
                            "code = document.getElementById('email-not-approved').textContent;" +
                            "} catch(e) {" +
                            "} finally {" +
                            "window.JSComms.getErrors(message, code);" +
                            "}$JS_END")
        }
    }

    private fun handleErrorUrl(url: String) {
        val parsedUrl = Uri.parse(url)
        val error = getErrorParam(parsedUrl)
        if (error.isNotEmpty()) {
            destroyWebViewOnMain()
            notifyFailed(LoginError(errorId = error))
        }
    }

    private fun getErrorParam(uri: Uri): String {
        return when {
            uri.isHierarchical -> uri.getQueryParameter(ERROR_ID_PARAM).orEmpty()
            else -> ""
        }
    }

    private fun getCodeParam(uri: Uri): String {
        return when {
            uri.isHierarchical -> uri.getQueryParameter(CODE_PARAM).orEmpty()
            else -> ""
        }
    }

    private fun destroyWebViewOnMain() {
        // WebView calls must happen on the main thread, and callers include the JS bridge thread
        // and the timer.
        Handler(Looper.getMainLooper()).post { destroyWebView() }
    }

    private fun destroyWebView() {
        // Each call null-checks the field, since an earlier posted teardown may already have
        // cleared it.
        webView?.let { loadBlank(it) }
        webView?.onPause()
        webView?.removeAllViews()
        webView?.pauseTimers()
        webView?.destroy()
        webView = null
    }
    // endregion

    // region Access Token Management
    private fun requestAccessToken() {
        // A 10 s limit; saveTokens cancels it whatever the result.
        startTimeout(LoginStep.Request_Tokens)

        networkClient.identityAuthMethod.exchangeAuthCode(authCode, codeVerifier, object : IdentityAuthMethod.TokenResultListener {
            override fun onResult(success: Boolean, errorCode: Int?, error: String, tokens: TokenResponse) {
                if (!success) {
                    val tokenLoginError = OAuthError(OAuthError.OAuthErrorCode.ERROR_40105, Throwable("OAuthManager access token request failed. Message: $error"))
                    logError(tokenLoginError)
                }
                // Runs for both outcomes; saveTokens picks the notify path from success.
                saveTokens(success, errorCode, false, tokens)
            }
        })
    }

    /**
     * Shares the instance monitor with the token setters and lock methods, so tokens, listeners
     * and the refresh lock change under one lock.
     */
    @Synchronized
    private fun saveTokens(success: Boolean, errorCode: Int?, fromRefresh: Boolean, tokens: TokenResponse) {
        cancelTimeout()
        if (success) {
            val firstLogin = userId != tokens.refreshToken

            setAccessToken(tokens.accessToken.orEmpty())
            setRefreshToken(tokens.refreshToken.orEmpty())

            // A missing expiresIn falls back to 3600 s.
            val lifeTimeSeconds = tokens.expiresIn ?: defaultTokenLifetime
            val lifetimeMillis = toRefreshMillis(lifeTimeSeconds)
            tokenExpiryMillis = now() + lifetimeMillis

            with(preferences) {
                // host and userId return the access and refresh tokens just set above.
                setSessionToken(host)
                setRefreshSecret(userId)
                setTokenLife(lifetimeMillis)
                // The login-time slot stores the expiry instant, which init reads back as
                // tokenExpiryMillis.
                setLoginTime(tokenExpiryMillis)
                save()
            }

            if (fromRefresh) {
                notifyRefreshed()
            } else {
                notifyAuthorized()
            }
            // After a success, the refresh lock is released.
            if (refreshLocked) {
                Logger.debugTagged("TokenPrecheckInterceptor", "Save tokens.")
                unlockRefresh()
            }
        } else {
            // A null errorCode becomes the string "null".
            notifyFailed(LoginError(code = errorCode.toString(), message = ""))
            if (refreshLocked) {
                Logger.debugTagged("TokenPrecheckInterceptor", "Failed refresh token")
                unlockRefresh()
            }
        }
    }

    fun hasRefreshToken() = userId.isNotEmpty()

    /**
     * Must run before any URL building, token exchange, refresh or signOut, all of which use these
     * lateinit fields.
     */
    fun init(networkClient: ApiCommunicator, pref: UserPreferences) {
        this.networkClient = networkClient
        this.preferences = pref

        // Restores tokens and expiry from storage so hasValidAccessToken works after a restart.
        setAccessToken(pref.getSessionToken())
        setRefreshToken(pref.getRefreshSecret())
        tokenExpiryMillis = pref.getLoginTime()
    }

    fun hasValidAccessToken(): Boolean = (host.isNotEmpty() && !isExpired())

    fun signOut() {
        // Wipes tokens and expiry in memory and storage, then resets all preferences.
        refresh()
        preferences.reset()
    }

    fun addCallback(callback: SessionListener) {
        listeners.add(callback)
    }

    @Synchronized
    fun setAccessToken(value: String) {
        accessToken = value
    }

    @Synchronized
    fun setRefreshToken(value: String) {
        refreshToken = value
    }
    // endregion

    // region Session interface

    override fun addListener(callback: SessionListener) {
        // Besides registering, this starts a refresh whenever a refresh token is stored; without
        // one, every registered listener fails at once.
        listeners.add(callback)
        if (hasRefreshToken()) {
            startTimeout(LoginStep.Refresh_Request)
            // Runs under the 10 s Refresh_Request timer; success goes through saveTokens with
            // fromRefresh set, which reports via notifyRefreshed.
            networkClient.identityAuthMethod.refreshToken(object : IdentityAuthMethod.TokenResultListener {
                override fun onResult(success: Boolean, errorCode: Int?, error: String, tokens: TokenResponse) {
                    if (!success) {
                        val tokenRefreshError = OAuthError(OAuthError.OAuthErrorCode.ERROR_40106, Throwable("OAuthManager refresh access token failed. Message: $error"))
                        logError(tokenRefreshError)
                    }
                    saveTokens(success, errorCode, true, tokens)
                }
            })
        } else {
            notifyFailed(LoginError(message = "Refresh token is empty"))
        }
    }

    @Synchronized
    override fun connect() {
        // Releases the access-token lock taken by isAuthenticated and wakes threads blocked in
        // reset.
        accessTokenLatch.countDown()
        accessTokenLocked = false
    }

    @Synchronized
    override fun isConnected(): Boolean {
        // Works as a try-lock: true means the caller now holds the refresh lock until saveTokens
        // releases it; false means a refresh already holds it.
        if (refreshLocked) {
            return false
        } else {
            refreshLocked = true
            refreshLatch = CountDownLatch(1)
            return true
        }
    }

    @Synchronized
    override fun isAuthenticated(): Boolean {
        // Try-lock for the access token: true grants the lock until connect is called.
        if (accessTokenLocked) {
            return false
        } else {
            accessTokenLocked = true
            accessTokenLatch = CountDownLatch(1)
            return true
        }
    }

    /**
     * With an expiry of 0, as after refresh or with nothing stored, this is always true.
     */
    override fun isExpired(): Boolean = (now() >= tokenExpiryMillis)

    /**
     * Clears tokens and expiry both in memory and in storage; listeners and locks are untouched.
     */
    override fun refresh() {
        setAccessToken("")
        setRefreshToken("")
        tokenExpiryMillis = 0L
        preferences.setSessionToken("")
        preferences.setRefreshSecret("")
        preferences.setLoginTime(0L)
        preferences.save()
    }

    override fun logout() {
        forcedAuthorization.notifyLogout()
    }

    override fun clearSession() {
        // Blocks with no timeout until the latch current at the call is counted down; an already
        // released latch returns at once.
        refreshLatch.await()
    }

    override fun reset() {
        // Same wait as clearSession, but on the access-token latch released by connect.
        accessTokenLatch.await()
    }
    // endregion

    // region Auxiliary methods
    fun now(): Long = System.currentTimeMillis()

    private fun base64Encode(value: String): String {
        val bytes = value.toByteArray(Charsets.UTF_8)
        // standard alphabet, as window.atob does not accept the URL-safe one
        return Base64.encodeToString(bytes, Base64.NO_WRAP)
    }

    /**
     * Removes every double quote and newline, not only surrounding ones.
     */
    private fun String.stripQuotes(): String = replace("\"", "").replace("\n", "")

    private fun sha256Base64(verifier: String): String {
        val bytes = verifier.toByteArray(Charset.forName("US-ASCII"))
        val messageDigest = MessageDigest.getInstance("SHA-256")
        messageDigest.update(bytes, 0, bytes.size)
        return Base64.encodeToString(messageDigest.digest(),
            Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
    }

    private fun loadAuthPage(view: WebView, callback: AuthPageCallback) {
        view.webViewClient = object : AuthWebViewClient() {
            override fun onPageFinished(pageView: WebView?, url: String?) {
                super.onPageFinished(pageView, url)
                if (pageView != null) onPageLoaded(pageView, url)
                callback.onReady()
            }
        }
        val authLink = buildLoginUrl()
        view.loadUrl(authLink)
        log(Log.VERBOSE, "oauth", "OAuthManager - load generate url")
    }

    private fun clearCallbacks() {
        listeners.clear()
        currentStep = LoginStep.Refresh_Request
        cancelTimeout()
    }

    private fun notifyRefreshed() {
        // A successful refresh is reported through onSessionFailed; like the other notify paths it
        // then clears listeners and the timer.
        listeners.forEach { it.onSessionFailed() }
        clearCallbacks()
    }

    private fun notifyFailed(error: LoginError) {
        // Failures reach listeners through onSessionChanged with the LoginError.
        listeners.forEach { it.onSessionChanged(error) }
        clearCallbacks()
    }

    private fun notifyAuthorized() {
        // A successful code exchange reaches listeners through onSessionOpened.
        listeners.forEach { it.onSessionOpened() }
        clearCallbacks()
    }

    /**
     * Expiry is set early by the larger of 95% of the lifetime or the lifetime minus 300 s: 3600 s
     * gives max(3420, 3300) = 3420 s, while 10000 s gives max(9500, 9700) = 9700 s.
     */
    private fun toRefreshMillis(lifetimeSeconds: Long): Long {
        val fivePercent = (lifetimeSeconds * 0.95).toLong()
        val refreshSeconds = max(fivePercent, lifetimeSeconds - 300L)
        return TimeUnit.SECONDS.toMillis(refreshSeconds)
    }

    @Synchronized
    private fun unlockRefresh() {
        Logger.debugTagged("TokenPrecheckInterceptor", "Unlock countdown")
        refreshLatch.countDown()
        refreshLocked = false
    }

    // endregion

    enum class LoginStep(val timeout: Long, val string: String) {
        /**
         * Timeouts are in milliseconds; the label goes into the timeout message.
         */
        Webview(20_000L, "WebView"),
        Request_Tokens(10_000L, "RequestTokensAPI"),
        Refresh_Request(10_000L, "RefreshRequestAPI");
    }

    companion object {
        /**
         * Injected scripts are wrapped in an immediately invoked function.
         */
        private const val JS_BEGIN = "(function(){"
        private const val JS_END = "})();"
        private const val ERROR_ID_PARAM = "errorId"
        private const val CODE_PARAM = "code"
    }
}
