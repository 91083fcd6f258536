package com.veldetro.myq.features.setup.amazonkey

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebViewClient
import androidx.lifecycle.ViewModelProviders
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.veldetro.databinding.WebViewBinding
import com.veldetro.myq.features.setup.SetupBaseFragment
import myq.sdk.common.misc.helpers.DialogHelper

/**
 * Amazon Key account linking at the end of the pro-dealer device setup: the key setup page in a web view.
 * Back steps through the page history first; DeviceSetupActivity handles the rest.
 */
open class SetupKeyLinkingProFlowFragment : SetupBaseFragment() {

    private var binding: WebViewBinding? = null

    private val viewModel: SetupKeyViewModel by lazy {
        ViewModelProviders.of(this).get(SetupKeyViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val viewBinding = WebViewBinding.inflate(inflater, container, false)
        binding = viewBinding
        setTitleResource(R.string.amazon_key)
        setHomeUpButtonVisible(true)
        with(viewBinding.fragmentWebviewWebview) {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            webViewClient = WebViewClient()
        }
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.keySetupUrl.observe(viewLifecycleOwner) { url -> binding?.fragmentWebviewWebview?.loadUrl(url) }
        viewModel.keySetupError.observe(viewLifecycleOwner) { DialogHelper.getInstance().showErrorMessage(activity, it) }
        viewModel.setupKey()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /** True when the web view went one page back; false lets the activity handle the press. */
    fun handleBackPress(): Boolean {
        val webView = binding?.fragmentWebviewWebview ?: return false
        return if (webView.canGoBack()) {
            webView.goBack()
            true
        } else {
            false
        }
    }

    companion object {
        fun newInstance(isProDealerSetupComplete: Boolean): SetupKeyLinkingProFlowFragment =
            SetupKeyLinkingProFlowFragment().apply {
                arguments = Bundle().apply { putBoolean("pro_dealer_setup_complete", isProDealerSetupComplete) }
            }
    }
}
