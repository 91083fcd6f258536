/*
 * Drives the WebView used for the login form: it stops navigation to the app's redirect scheme so
 * the host can handle it, and it aborts any page with an SSL error after logging it and reporting
 * an OAuthError.
 */
package myq.sdk.common.misc

import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.veldetro.utility.helpers.Logger
import myq.sdk.data.model.errors.OAuthError

open class AuthWebViewClient : WebViewClient() {
    companion object {
        private const val TAG = "AuthWebViewClient"
    }
    protected fun isRedirectUrl(url: String?): Boolean {
        // A prefix match, so any path or query after the scheme still counts; a null url gives
        // false.
        return url?.startsWith("com.example.app://android") ?: false
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // Returning true keeps the WebView from loading the redirect; every other URL loads
        // normally.
        return isRedirectUrl(request?.url?.toString())
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, e: SslError?) {
        val error = OAuthError(OAuthError.OAuthErrorCode.ERROR_40102, Throwable("OAuthManager - ssl error"))
        Logger.errorTagged(TAG,  "OAuthManager - ssl error")
        MyQTools.crashlytics.onApiError(error)
        // Cancelling aborts the load instead of proceeding past the certificate error.
        handler?.cancel()
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        Logger.verboseTagged(TAG, "OAuthManager - login form loaded")
    }
}
