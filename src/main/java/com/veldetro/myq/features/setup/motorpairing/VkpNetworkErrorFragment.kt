/*
 * Shown when Wi-Fi provisioning of the VKP ends in a network error. onCreate fetches the shared
 * BLE setup view model before the view exists, so onViewCreated and the click handler can read it.
 * onViewCreated wires Try Again and builds the reset text, which holds a tappable reset link and
 * bold phrases located by searching the localized template. It also reports the error to
 * analytics. Try Again either restarts provisioning or returns to network selection, depending on
 * isNetworkErrorReported.
 */
package com.veldetro.myq.features.setup.motorpairing

import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.bluetooth.peripherals.hub.ProvisionState
import com.veldetro.bluetooth.peripherals.hub.RouterError
import com.veldetro.myq.veldetro.databinding.VkpNetworkErrorFragmentBinding
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.dialog.ResetInstructionsDialogFragment
import com.veldetro.myq.features.setup.SetupDeviceActivity
import com.veldetro.myq.features.setup.SetupViewModel2
import com.veldetro.myq.features.wifi.WifiProvisionDeviceFragment
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.external.api.AnalyticsApi
import myq.sdk.internal.api.tracker.other.VkpTracker

class VkpNetworkErrorFragment : BaseFragment() {

    companion object {

    }

    private lateinit var bleSetupViewModel: SetupViewModel2

    private val sdkApi: AnalyticsApi = ApiRegistry.trackerApi
    private var _binding: VkpNetworkErrorFragmentBinding? = null

    private val binding: VkpNetworkErrorFragmentBinding
        get() = requireNotNull(_binding)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fetched here, ahead of onViewCreated, because reportSetupError and onTryAgainClick both
        // depend on it.
        bleSetupViewModel = SetupDeviceActivity.obtainBLEViewModel(baseActivity)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = VkpNetworkErrorFragmentBinding.inflate(inflater, container, false)

        // Never null here, since _binding was assigned on the line above.
        return _binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun getAnalyticsScreen(): AnalyticsEvents.AnalyticsScreen
        = 	AnalyticsEvents.AnalyticsScreen.VKP_SETUP_NETWORK_ERROR

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        setActionBarVisible(true)
        setHomeUpButtonVisible(true)

        setCustomTitle(getString(R.string.network_error_title))

        // Unlike some screens, this uses a plain click listener, so repeated taps are not
        // filtered.
        binding.actionButton.setOnClickListener { onTryAgainClick(it) }

        // The reset link logs a Reset Device event and then shows the reset dialog in the parent
        // fragment manager under a fixed tag.
        setResetDeviceText {
            sdkApi.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP, AnalyticsEvents.AnalyticsAction.RESET_DEVICE )
            val dialog = ResetInstructionsDialogFragment()
            dialog.show(parentFragmentManager, "vkp_reset_dialog")
        }

        // Runs on each view creation, so returning to this screen with a new view reports the
        // error again.
        reportSetupError()
    }

    private fun onTryAgainClick(button: View?) {
        sdkApi.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP, AnalyticsEvents.AnalyticsAction.TRY_AGAIN )

        if(bleSetupViewModel.isNetworkErrorReported) {
            // Replaces the current screen with a new provisioning fragment under the
            // "setup_provision_device" tag.
            clearAndChangeFragment(WifiProvisionDeviceFragment(), "setup_provision_device")
        } else {
            //or, just go back to wifi selection
            popFragment2("wifi_select_network", false)
        }
    }

    /**
     * Spans are applied to one SpannableString before it is assigned, so the link and bold styles
     * can overlap. LinkMovementMethod is required for the ClickableSpan to receive taps; the check
     * avoids setting it again.
     */
    private fun setResetDeviceText(listener: () -> Unit) {
        val template = getString(R.string.vkp_setup_network_error_reset_device)

        val spannable = SpannableString.valueOf(template)

        applyResetLink(template, spannable, listener)
        applyBoldSpans(template, spannable)

        binding.firstText.text = spannable

        if(binding.firstText.movementMethod !is LinkMovementMethod){
            binding.firstText.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    private fun applyResetLink(template: String, spannable: Spannable, listener: () -> Unit) {
        val linkText = getString(R.string.vkp_setup_network_error_reset_link_text)

        // Only the first occurrence counts. Example: for template "Press reset now" and link
        // "reset", start is 6 and end is 11. If a translation lacks the link text, no span is
        // added and the listener can never fire.
        val start = template.indexOf(linkText)
        if (start != -1) {
            val linkColor = ContextCompat.getColor(requireContext(), R.color.primary_main2)

            val end = start + linkText.length
            // The link color and bold are set as separate spans, because CallbackClickableSpan
            // draws no styling of its own.
            spannable.setSpan(CallbackClickableSpan(listener), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            spannable.setSpan(ForegroundColorSpan(linkColor), start, end, 0)
            spannable.setSpan(StyleSpan(Typeface.BOLD), start, end, 0)
        }
    }

    private fun applyBoldSpans(template: String, spannable: Spannable) {
        val boldStrings = arrayOf(
            getString(R.string.vkp_setup_network_error_reset_bold_text_solid_blue),
            getString(R.string.vkp_setup_network_error_reset_bold_text_flashing_blue)
        )

        for (boldText in boldStrings) {
            // Each phrase is bolded at its first occurrence only; a phrase missing from the
            // template is skipped silently.
            val start = template.indexOf(boldText)
            if (start != -1) {
                spannable.setSpan(
                    StyleSpan(Typeface.BOLD), start, start + boldText.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
    }

    private fun reportSetupError() {
        val errorMsg = bleSetupViewModel.errorMessage
        // Maps the view model's error message string to a tracker code. A message that matches
        // none of these, including null, falls back to UNKNOWN_ERROR. The message for the
        // CONNECTED_TO_CLOUD provisioning state maps to ACCOUNT_ADD_ERROR.
        val errorCode = when (errorMsg) {
            RouterError.BAD_PASSWORD.message -> VkpTracker.VkpNetworkError.BAD_PASSWORD
            RouterError.NETWORK_NOT_FOUND.message -> VkpTracker.VkpNetworkError.NETWORK_NOT_FOUND
            RouterError.CONNECT_ROUTER_FAILED.message -> VkpTracker.VkpNetworkError.CONNECT_FAILED
            RouterError.UNKNOWN_ERROR.message -> VkpTracker.VkpNetworkError.UNKNOWN_ERROR
            RouterError.HANDSHAKE_TIMEOUT.message -> VkpTracker.VkpNetworkError.HANDSHAKE_TIMEOUT
            RouterError.DHCP_FAILURE.message -> VkpTracker.VkpNetworkError.DHCP_FAIL
            RouterError.DISCONNECTED.message -> VkpTracker.VkpNetworkError.DISCONNECTED
            ProvisionState.CONNECTED_TO_CLOUD.message -> VkpTracker.VkpNetworkError.ACCOUNT_ADD_ERROR
            else -> VkpTracker.VkpNetworkError.UNKNOWN_ERROR
        }

        // The same errorType value serves as the failure type passed to the view model and as the
        // property key whose value is the mapped error code.
        val errorType = VkpTracker.VkpError.UNABLE_TO_REGISTER_VKP.value
        bleSetupViewModel.trackConnectionFailure(bleSetupViewModel.deviceType, errorType)
        sdkApi.videoKeypadSetupTracker.addProperty(errorType, errorCode.value);
    }

    private class CallbackClickableSpan(val action: () -> Unit): ClickableSpan() {

        /**
         * Leaving this empty skips ClickableSpan's default link color and underline, so only the
         * spans set in applyResetLink show.
         */
        override fun updateDrawState(ds: TextPaint) {
            //do nothing to preserve custom color text
        }

        override fun onClick(widget: View) {
            action()
        }
    }
}
