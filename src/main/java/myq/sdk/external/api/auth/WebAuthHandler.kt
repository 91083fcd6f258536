package myq.sdk.external.api.auth

import android.webkit.WebView
import com.veldetro.network.framework.Session

/**
 * The OAuth web flow: the sign-in and sign-up pages, the redirect back to the app and the session
 * listeners.
 */
interface WebAuthHandler {
    val isReady: Boolean

    val currentUrl: String

    fun reset()

    val sessionToken: String

    /**
     * The page at [url] is checked for an error or an authorization code; a code starts the token
     * exchange. [webView] may be null when the redirect arrives through an intent.
     */
    fun handleAuthRedirect(webView: WebView?, url: String?)

    val isSignedIn: Boolean

    /**
     * The outcome is reported to the listener rather than returned.
     */
    fun setListener(callback: Session.SessionListener)

    /**
     * The sign-in page to open in the browser.
     */
    val loginUrl: String

    /**
     * The account creation page to open in the browser.
     */
    val signUpUrl: String
}
