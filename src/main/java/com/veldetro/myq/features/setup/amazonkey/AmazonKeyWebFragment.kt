/*
 * Runs the Amazon Key linking flow inside a WebView. The view model is asked to set up the key,
 * and the URL it publishes is loaded into the page. Every navigation request goes through
 * handleRedirect. That method hands Play Store intent links to an external activity and reads a
 * completion query parameter, which either opens the success screen or reports the error and
 * leaves setup. Back presses step back through the WebView history before falling through to the
 * activity.
 */
package com.veldetro.myq.features.setup.amazonkey

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.view.KeyEvent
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
import com.veldetro.utility.helpers.Logger
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.helpers.DialogHelper
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen
import myq.sdk.external.api.AnalyticsApi
import myq.sdk.internal.api.tracker.other.KeyLinkTracker
import myq.sdk.internal.api.tracker.other.KeyLinkTracker.KeyLinkEvent
import java.util.Locale

/**
 * Hosts the Amazon Key linking web page and handles its completion redirects.
 */
class AmazonKeyWebFragment : SetupBaseFragment() {

    //region Fields

    private var _binding: WebViewBinding? = null
    /**
     * Only valid between onCreateView and onDestroyView; access outside that window throws.
     */
    private val binding: WebViewBinding get() = _binding!!

    /**
     * Filled from the arguments in onViewCreated and passed on unchanged to the success screen.
     */
    private var isDeviceSetup = false
    /**
     * Set in onViewCreated and used for analytics and the success screen; reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var groupId: String

    private val sdk: AnalyticsApi = ApiRegistry.trackerApi

    /**
     * Scoped to this fragment, so the key setup state survives configuration changes but not
     * removal of the fragment.
     */
    private val viewModel: SetupKeyViewModel by lazy {
        ViewModelProviders.of(this).get(SetupKeyViewModel::class.java)
    }

    //endregion Fields

    //region Properties

    override fun getAnalyticsScreen(): AnalyticsEvents.AnalyticsScreen
        = AnalyticsScreen.AMAZON_KEY_LINK_LOGIN

    //endregion Properties

    //region Lifecycle

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Clears any items already in the menu, so only the exit menu is shown on this screen.
        menu.clear()

        //Inflate the new menu items.
        val inflater = MenuInflater(activity)
        inflater.inflate(R.menu.menu_exit, menu)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = WebViewBinding.inflate(layoutInflater, container, false)
        setTitleResource(R.string.amazon_key)
        setHomeUpButtonVisible(true)
        setHasOptionsMenu(true)
        setMenuVisibility(true)
        // Registers the observers before onViewCreated calls setupKey, so the URL and error that
        // call produces are not missed.
        observeViewModel()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val bundle = requireArguments()
        // These keys must match the ones written in newInstance.
        isDeviceSetup = bundle.getBoolean("is_device_setup")
        // Throws if group_id was not supplied; newInstance always supplies it.
        groupId = bundle.getString("group_id")!!

        val webView = binding.fragmentWebviewWebview
        configureWebView(webView)

        viewModel.setupKey()

        sdk.logViewItemEvent(AnalyticsCategory.MYQ_KEY_SETUP_STEPS, AnalyticsAction.SETUP_AMAZON_WEBVIEW, groupId)
    }

    //endregion Lifecycle

    //region Methods

    fun handleBack(): Boolean {
        // Returns true when the WebView consumed the back press; false tells the caller to handle
        // back itself.
        return if (binding.fragmentWebviewWebview.canGoBack()) {
            binding.fragmentWebviewWebview.goBack()
            true
        } else {
            false
        }
    }

    //endregion Methods

    //region Helpers

    private fun configureWebView(webView: WebView) {
        with(webView) {
            settings.domStorageEnabled = true
            settings.loadWithOverviewMode = true
            // Passing true also clears the disk cache, so each visit starts without cached page
            // files.
            clearCache(true)
            settings.javaScriptEnabled = true
            settings.setSupportZoom(true)
            // Third-party cookies are accepted for this WebView in addition to first-party
            // cookies.
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
            CookieManager.getInstance().setAcceptCookie(true)
            // Enables back navigation when the Back physical / gestural button is pressed.
            setOnKeyListener { _, keyCode, keyEvent ->
                if (keyEvent.action == KeyEvent.ACTION_DOWN) {
                    // Only ACTION_DOWN is handled, so the matching key-up does not trigger a
                    // second goBack. With no history the listener returns false and the activity
                    // receives the back press.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (webView.canGoBack()) {
                            webView.goBack()
                            return@setOnKeyListener true
                        }
                    }
                }
                false
            }

            webChromeClient = object : WebChromeClient() {

                // Captured when the client is created, so the binding must already exist at that
                // point.
                private val pageProgressBar = binding.fragmentWebviewProgressbarBar

                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    super.onProgressChanged(view, newProgress)
                    pageProgressBar.progress = newProgress
                }

            }

            webViewClient = createWebViewClient()
        }
    }

    private fun createWebViewClient(): WebViewClient {
        return object : WebViewClient() {

            private val pageProgressBar = binding.fragmentWebviewProgressbarSpinner
            private val progressBar = binding.fragmentWebviewProgressbarBar

            override fun onPageFinished(webView: WebView?, url: String?) {
                super.onPageFinished(webView, url)

                // Both indicators are hidden after every finished page, and nothing here shows
                // them again.
                progressBar.visibility = View.GONE
                pageProgressBar.visibility = View.GONE
            }

            override fun onReceivedSslError(webView: WebView?, handler: SslErrorHandler?, error: SslError?) {
                if (error != null) {
                    Logger.errorObject(this, "SSL error: $error")
                }

                baseActivity.messageHelper?.showTextDialog(
                    getString(R.string.ssl_error_title),
                    getString(R.string.ssl_error_message),
                    getString(R.string.Cancel),
                    getString(R.string.Continue),
                    { _,_ -> handler?.cancel() },
                    {_,_ -> handler?.cancel() }
                )
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val uri = request?.url
                val redirectUrlString = uri?.toString()
                // Both overrides funnel into handleRedirect; this one takes a request object,
                // while the next one takes the plain URL string.
                return handleRedirect(redirectUrlString, uri!!)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                val uri = Uri.parse(url)
                return handleRedirect(url, uri)
            }

        }
    }

    private fun handleRedirect(redirectUrlString: String?, uri: Uri): Boolean {
        // A null URL is not intercepted, so the WebView loads it normally.
        if (redirectUrlString == null) return false

        Logger.verboseTagged(redirectUrlString, redirectUrlString)
        // The completion query parameter drives the result. For example,
        // "...?completion=FAILED&error=SERVER_ERROR" takes the failure branch with error code
        // "server_error".
        val completion = uri.getQueryParameter("completion")

        if (redirectUrlString.startsWith("intent://play.app.goo.gl")) {

            val launchIntent = Intent.parseUri(redirectUrlString, Intent.URI_INTENT_SCHEME)
            // Adding BROWSABLE and clearing component and selector means only activities that
            // accept browsable intents can handle the link, not a component named inside the URL.
            launchIntent.addCategory(Intent.CATEGORY_BROWSABLE)
            launchIntent.component = null
            launchIntent.selector = null
            try {
                startActivity(launchIntent)
            } catch (e: ActivityNotFoundException) {
                Logger.errorObject(this, "No activity for redirect: $e")
            }
            return true
        } else if (completion != null) {
            // Matching is case-sensitive. Any other completion value, such as "CANCELLED", is
            // consumed with no further action.
            if (completion == "SUCCESS") {

                sdk.keyLinkingTracker.trackKeyLinkCompleted()
                sdk.kochavaTracker.trackEvent(
                    KeyLinkEvent.SETUP_SUCCESS.getValue(),
                    KeyLinkEvent.SETUP_COMPLETED.getValue()
                )
                sdk.amazonKeyTracker.onDisconnected()

                changeFragment(
                    AmazonKeySuccessFragment.createInstance(isDeviceSetup, groupId),
                    "setup_key_success"
                )
            } else if (completion == "FAILED") {
                val errorCode = uri.getQueryParameter("error")
                Logger.debugTagged(redirectUrlString, "Key Linking Failed, Error: $errorCode")
                // A FAILED redirect without an error parameter is only logged and does not finish
                // setup.
                errorCode?.let {
                    // The code is lowercased with the default locale before it is compared, so
                    // "SERVER_ERROR" becomes "server_error".
                    val sanitizedErrorCode = errorCode.lowercase(Locale.getDefault())
                    handleSetupError(sanitizedErrorCode)
                }
            }
            return true
        }
        // URLs without a completion parameter load normally in the WebView.
        return false
    }

    private fun handleSetupError(errorCode: String) {
        sdk.keyLinkingTracker.reportError(errorCode)
        // Known codes need no extra handling here and unknown codes are only logged; every path
        // reaches finishSetup.
        when (errorCode) {
            KeyLinkTracker.KeyLinkError.UNAUTHORIZED_CLIENT.getValue() -> Unit
            KeyLinkTracker.KeyLinkError.NOT_PRIME_MEMBER.getValue() -> Unit
            KeyLinkTracker.KeyLinkError.SERVER_ERROR.getValue() -> Unit
            KeyLinkTracker.KeyLinkError.INVALID_REQUEST.getValue() -> Unit
            KeyLinkTracker.KeyLinkError.TEMPORARY_UNAVAILABLE.getValue() -> Unit
            KeyLinkTracker.KeyLinkError.NO_ELIGIBLE_ADDR.getValue() -> Unit
            else -> Logger.errorObject(this@AmazonKeyWebFragment, "Unknown error - $errorCode")
        }

        finishSetup()
    }

    private fun finishSetup() {
        // Does nothing when the fragment is not hosted by a setup activity.
        setupActivity?.navigateHomeOrSafetyWarning()
    }

    private fun observeViewModel() {
        // Both observers are bound to the view lifecycle, so the loadUrl call below only runs
        // while the binding exists.
        viewModel.keySetupError.observe(viewLifecycleOwner) {
            DialogHelper.getInstance().showErrorMessage(activity, it)
        }
        viewModel.keySetupUrl.observe(viewLifecycleOwner) { url ->
            binding.fragmentWebviewWebview.loadUrl(url)
        }
    }

    //endregion Helpers

    companion object {
        /**
         * Stores the group id and device-setup flag under the keys that onViewCreated reads back.
         */
        fun newInstance(isDeviceSetup: Boolean, groupId: String): AmazonKeyWebFragment =
            AmazonKeyWebFragment().apply {
                arguments = Bundle().apply {
                    putString("group_id", groupId)
                    putBoolean("is_device_setup", isDeviceSetup)
                }
            }
    }
}
