/*
 * Hosts a WebView that runs the in-home delivery linking flow. onCreateView inflates the binding
 * and registers observers. onViewCreated then configures the WebView and asks the view model for
 * setup, using the flow type from the arguments. The walmartLoad result supplies the URL and
 * headers the WebView loads. Navigations inside the page pass through handleUrl: a done path or
 * status=succeeded opens WalmartSuccessFragment, and status=FAILED reports the error and leaves
 * the flow.
 */
package com.veldetro.myq.features.setup.walmartinhome

import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.lifecycle.ViewModelProviders
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.databinding.WebViewBinding
import com.veldetro.myq.features.setup.SetupBaseFragment
import com.veldetro.myq.view.setupSimpleBackHandler
import com.veldetro.utility.helpers.Logger
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.helpers.DialogHelper
import myq.sdk.external.api.AnalyticsApi
import myq.sdk.internal.api.tracker.other.InHomeTracker.InHomeError
import java.util.Locale

class WalmartWebViewFragment : SetupBaseFragment() {

    /**
     * Becomes true at the first onPageFinished and is never reset. It lives on the fragment
     * instance rather than the view, so complete() runs at most once per instance, even if the
     * view is recreated.
     */
    private var pageLoaded = false
    /**
     * Non-null only between onCreateView and onDestroyView. Each !! access relies on being called
     * within that window.
     */
    private var binding: WebViewBinding? = null
    private val viewModel by lazy {
        ViewModelProviders.of(this).get(SetupInHomeViewModel::class.java)
    }
    private val trackerApi: AnalyticsApi = ApiRegistry.trackerApi

    companion object {
        @JvmStatic
        fun newInstance(type: String): WalmartWebViewFragment {
            return WalmartWebViewFragment().apply {
                arguments = Bundle().apply {
                    // onViewCreated reads this key, defaulting to "in_home_free_trial" when it is
                    // absent, such as when the fragment is built without newInstance.
                    putString("in_home_linking_type", type)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = WebViewBinding.inflate(layoutInflater, container, false)
        setTitleResource(R.string.walmart_in_home_delivery)
        setHomeUpButtonVisible(true)
        setHasOptionsMenu(true)
        setMenuVisibility(true)
        // Registered before onViewCreated sends the request, so the walmartLoad result is not
        // missed.
        observeViewModel()
        return binding!!.root
    }

    private fun observeViewModel() {
        viewModel.walmartLoad.observe(viewLifecycleOwner) { state ->
            loadUrlFromState(state)
        }
        viewModel.authError.observe(viewLifecycleOwner) { message ->
            showToast(message)
        }
    }

    private fun loadUrlFromState(state: SetupInHomeViewModel.WalmartDeliverySetup) {
        // The headers are sent with this one request only. Later navigations inside the page do
        // not carry them.
        binding!!.fragmentWebviewWebview.loadUrl(state.url, state.headers)
    }

    private fun showToast(message: String?) {
        // A null message is shown as an empty string.
        DialogHelper.getInstance().showErrorMessage(activity, message ?: "")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The WebView clients read their views from binding when they are created and keep those
        // references, so they do not read binding after it is cleared here.
        binding = null
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        menu.clear()
        MenuInflater(activity).inflate(R.menu.menu_exit, menu)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val webView = binding!!.fragmentWebviewWebview
        configureWebView(webView)

        // The default applies only when the arguments hold no string under this key.
        val flowType = requireArguments().getString(
            "in_home_linking_type",
            "in_home_free_trial"
        )
        viewModel.requestDeliverySetupCode(flowType)
    }

    private fun configureWebView(webView: WebView) {
        webView.settings.domStorageEnabled = true
        webView.settings.loadWithOverviewMode = true
        // Passing true also clears disk-cached files, so each visit fetches the pages again.
        webView.clearCache(true)
        webView.settings.javaScriptEnabled = true
        webView.settings.setSupportZoom(true)

        // Third-party cookies are accepted for this WebView specifically, and cookies in general
        // are accepted app-wide through the shared CookieManager.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
        CookieManager.getInstance().setAcceptCookie(true)

        webView.setupSimpleBackHandler()

        webView.webChromeClient = object : WebChromeClient() {
            private val progressBar = binding!!.fragmentWebviewProgressbarBar
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // newProgress runs from 0 to 100 and is copied straight to the bar.
                progressBar.progress = newProgress
            }
        }

        webView.webViewClient = createWebViewClient()
    }

    private fun createWebViewClient(): WebViewClient {
        return object : WebViewClient() {
            private val spinner = binding!!.fragmentWebviewProgressbarSpinner
            private val progressBar = binding!!.fragmentWebviewProgressbarBar

            /**
             * Runs for every page that finishes loading and hides both indicators each time, but
             * only the first call reaches complete().
             */
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                progressBar.visibility = View.GONE
                spinner.visibility = View.GONE

                if (!pageLoaded) {
                    pageLoaded = true
                    trackerApi.inHomeLinkingTracker.complete()
                }
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                if (error != null) {
                    Logger.errorObject(this, "SSL error: $error")
                }

                // Cancelling stops the page that has the certificate error from loading, so the
                // flow stops there.
                handler?.cancel()
            }

            /**
             * Newer platform versions call this overload and older ones call the String overload
             * below; both route into handleUrl.
             */
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val url = request?.url
                return handleUrl(url?.toString(), url)
            }

            @Suppress("OverridingDeprecatedMember")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                return handleUrl(url, Uri.parse(url))
            }
        }
    }

    /**
     * Returning true keeps the WebView from loading the URL. A null URL returns false, and so does
     * a URL with neither the done path nor a status parameter, so the WebView loads them normally.
     */
    private fun handleUrl(url: String?, uri: Uri?): Boolean {
        if (url == null) return false
        Logger.verboseTagged(url, url)

        // This is a substring match, so the path counts anywhere in the URL, query included.
        if (url.contains("partnership/veldetro/done")) {
            trackerApi.inHomeLinkingTracker.trackInHomeCompleted()
            changeFragment2(WalmartSuccessFragment(), "in_home_success_screen")
            return true
        }

        val status = uri?.getQueryParameter("status")
        // Any status value is consumed with true. Only exact "succeeded" and "FAILED" trigger
        // actions; another value such as "pending" just blocks the load.
        if (status != null) {
            when (status) {
                "succeeded" -> {
                    trackerApi.inHomeLinkingTracker.trackInHomeCompleted()
                    changeFragment2(WalmartSuccessFragment(), "in_home_success_screen")
                }
                "FAILED" -> {
                    val errorCode = uri?.getQueryParameter("error")
                    Logger.debugTagged(url, "InHome Linking Failed, Error: $errorCode")
                    errorCode?.let {
                        // The error code is lowercased with the default locale before it is
                        // matched against the InHomeError values. A FAILED status without an error
                        // parameter does nothing beyond logging.
                        val error = it.lowercase(Locale.getDefault())
                        handleLinkError(error)
                    }
                }
            }
            return true
        }

        return false
    }

    /**
     * The error is reported first. Whatever its value, the method ends by calling finishFlow.
     */
    private fun handleLinkError(error: String) {
        trackerApi.inHomeLinkingTracker.reportError(error)
        when (error) {
            InHomeError.SERVER_ERROR.value,
            InHomeError.INVALID_REQUEST.value,
            InHomeError.TEMPORARY_UNAVAILABLE.value,
            InHomeError.NO_ELIGIBLE_ADDR.value,
            InHomeError.UNAUTHORIZED_CLIENT.value -> {
                finishFlow()
            }
        }
        finishFlow()
    }

    private fun finishFlow() {
        // When there is no setup activity, nothing happens and the user stays on this screen.
        setupActivity?.navigateHomeOrSafetyWarning()
    }
}
