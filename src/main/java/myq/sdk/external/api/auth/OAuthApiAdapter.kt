/*
 * Exposes an OAuthManager through the WebAuthHandler interface. Each getter or method makes
 * exactly one manager call and returns or forwards its result. Nothing is cached, so every read
 * reflects the manager's state at that moment. currentUrl builds the silent auth URL, while
 * sessionToken builds the forced one.
 */
package myq.sdk.external.api.auth

import android.webkit.WebView
import com.veldetro.network.framework.Session
import myq.sdk.common.misc.OAuthManager
import myq.sdk.common.misc.SdkTools

/**
 * [WebAuthHandler] that forwards every call to an [OAuthManager].
 */
class OAuthApiAdapter(
    private val oAuthManager: OAuthManager = SdkTools.getOAuthManager()
) : WebAuthHandler {

    override val isReady: Boolean
        get() = oAuthManager.hasValidAccessToken()

    override val currentUrl: String
        get() {
            return oAuthManager.buildAuthUrlSilent()
        }


    override fun reset() {
        oAuthManager.signOut()
    }

    override val sessionToken: String
        get() {
            return oAuthManager.buildAuthUrlForced()
        }


    override fun handleAuthRedirect(webView: WebView?, url: String?) {
        oAuthManager.onPageLoaded(webView, url)
    }

    /**
     * AuthApiImpl's isOAuthEnabled reads this value through delegation.
     */
    override val isSignedIn: Boolean
        get() {
            return oAuthManager.hasRefreshToken()
        }


    override fun setListener(callback: Session.SessionListener) {
        oAuthManager.addCallback(callback)
    }

    override val loginUrl: String
        get() = oAuthManager.buildLoginUrl()

    override val signUpUrl: String
        get() = oAuthManager.buildSignUpUrl()


}
