/*
 * Shows a terms or privacy page in a WebView. The URL comes either from the fragment arguments or,
 * when none was given, from a view model LiveData. configureWebView installs settings and clients
 * before any load. The chrome client moves the horizontal progress bar, and the web view client
 * hides both progress views when the page finishes or when an SSL error cancels it. An emission
 * from fetchDeviceInfo is handled as a failure and shows a popup.
 */
package com.veldetro.myq.features.setup.walmartinhome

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
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.lifecycle.ViewModelProvider
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.databinding.WebViewBinding
import com.veldetro.myq.features.setup.SetupBaseFragment
import com.veldetro.myq.view.setupSimpleBackHandler
import com.veldetro.utility.helpers.Logger
import myq.sdk.common.misc.helpers.DialogHelper2

class WalmartTermsFragment : SetupBaseFragment() {

    private var _binding: WebViewBinding? = null
    private val binding get() = _binding!!
    private val viewModel: SetupInHomeViewModel by lazy { ViewModelProvider(this)[SetupInHomeViewModel::class.java] }
    private var messageHelper: DialogHelper2? = null

    companion object {
        @JvmStatic
        fun create(url: String?) = WalmartTermsFragment().apply {
            val args = Bundle()
            // A null url leaves the key absent, which sends onViewCreated down the view model
            // path.
            url?.let { args.putString("in_home_terms_url", it) }
            arguments = args
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = WebViewBinding.inflate(layoutInflater, container, false)
        setTitleResource(R.string.walmart_in_home_privacy_notice)
        setHomeUpButtonVisible(true)
        setHasOptionsMenu(true)
        setMenuVisibility(true)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Rebuilt each time the menu is prepared, so the exit item replaces whatever the activity
     * added.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        menu.clear()
        MenuInflater(activity).inflate(R.menu.menu_exit, menu)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must come before any loadUrl so the first page load already uses these settings and
        // clients.
        configureWebView(binding.fragmentWebviewWebview)
        // Kept so the view model failure observer can show its popup.
        messageHelper = baseActivity?.messageHelper

        arguments?.let { args ->
            if (args.containsKey("in_home_terms_url")) {
                args.getString("in_home_terms_url")?.let { url ->
                    binding.fragmentWebviewWebview.loadUrl(url)
                    // Returns from onViewCreated, so the view model is never observed when a URL
                    // argument is present.
                    return
                }
            }
        }

        // No terms URL was passed in, so the view model resolves it
        viewModel.zip = getString(R.string.walmart_terms_and_conditions)
        // Reached only when no usable URL argument exists.
        observeViewModel()
    }

    private fun observeViewModel() {
        // Each emitted string is loaded as a new page in the same WebView.
        viewModel.loadDealer().observe(viewLifecycleOwner) {
            binding.fragmentWebviewWebview.loadUrl(it)
        }

        // The emitted value is ignored: any emission hides both progress views and shows the
        // generic failure popup.
        viewModel.fetchDeviceInfo().observe(viewLifecycleOwner) {
            binding.fragmentWebviewProgressbarBar.visibility = View.GONE
            binding.fragmentWebviewProgressbarSpinner.visibility = View.GONE
            messageHelper?.showInfoPopup(getString(R.string.generic_failed_text), getString(R.string.generic_failed_title))
        }
    }

    private fun configureWebView(webView: WebView) {

        webView.settings.domStorageEnabled = true
        webView.settings.loadWithOverviewMode = true
        // Passing true also clears disk-cached files, so the page is fetched fresh.
        webView.clearCache(true)
        webView.settings.javaScriptEnabled = true
        webView.settings.setSupportZoom(true)
        // Third-party cookies are allowed only for this WebView, while setAcceptCookie applies
        // app-wide.
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
        CookieManager.getInstance().setAcceptCookie(true)
        webView.setupSimpleBackHandler()

        webView.webChromeClient = object : WebChromeClient() {
            // The bar is read once when the client is created, from the binding in use at that
            // moment.
            private val pageProgressBar: ProgressBar = binding.fragmentWebviewProgressbarBar
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                pageProgressBar.progress = newProgress
            }
        }
        webView.webViewClient = createWebViewClient()
    }

    private fun createWebViewClient(): WebViewClient {
        return object : WebViewClient() {
            private val progressBar: ProgressBar = binding.fragmentWebviewProgressbarBar
            /**
             * Despite the name, this refers to the spinner view, while progressBar is the
             * horizontal bar.
             */
            private val pageProgressBar: ProgressBar = binding.fragmentWebviewProgressbarSpinner

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Runs whether or not the page loaded successfully, so the progress views never
                // stay on screen after a load ends.
                progressBar.visibility = View.GONE
                pageProgressBar.visibility = View.GONE
            }

            override fun onReceivedSslError(webView: WebView?, handler: SslErrorHandler?, error: SslError?) {
                // Only logged when an error object is given; the cancel below runs either way.
                error?.let { Logger.errorObject(this, "SSL error: $it") }

                // A page whose certificate fails validation is not loaded
                handler?.cancel()
                progressBar.visibility = View.GONE
                pageProgressBar.visibility = View.GONE
                // Reads the activity's helper directly, not the cached messageHelper field.
                baseActivity?.messageHelper?.showInfoPopup(getString(R.string.generic_failed_text), getString(R.string.generic_failed_title))
            }
        }
    }
}
