/*
 * Shows the trouble-resetting-Wi-Fi setup screen with a Try Again action and a FAQ link in its
 * message. Every choice reads provisioningType from the WiFiSetupViewModel shared through the host
 * activity. That value picks the analytics screen, the setup step Try Again returns to and the FAQ
 * URL the link opens. For the hub, smarthub, wifigdogateway and wifirjo types, Try Again restarts
 * SetupDeviceActivity at a tagged step. For chub and vkpgateway it swaps in a reset fragment
 * within the current activity.
 */
package com.veldetro.myq.features.places

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.features.help.HelpLinks
import com.veldetro.myq.features.setup.SetupBaseFragment
import com.veldetro.myq.features.setup.SetupDeviceActivity
import com.veldetro.myq.features.setup.smartgaragehub.SetupResetWifiFragment
import com.veldetro.myq.features.setup.motorpairing.ResetWifiFragment
import com.veldetro.myq.features.wifi.WiFiSetupViewModel
import com.veldetro.myq.view.ClickableTextSpan
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.external.api.AnalyticsApi

class WifiResetTroubleFragment: SetupBaseFragment() {

    // Helpers
    private val analyticsTracker: AnalyticsApi = ApiRegistry.trackerApi

    // ViewModels are shared across fragments hosted by a single activity (there's one per base activity)
    private val wifiViewModel: WiFiSetupViewModel by lazy {
        // Scoped to baseActivity rather than this fragment, so it returns the instance other setup
        // fragments in the same activity already filled. First use must come after the fragment is
        // attached.
        ViewModelProviders.of(baseActivity).get(WiFiSetupViewModel::class.java)
    }

    private fun openSetupActivity(requestTag: String) {
        val intent = Intent(baseActivity, SetupDeviceActivity::class.java).apply {
            // With CLEAR_TOP, if a SetupDeviceActivity is already in the task, the activities
            // above it are closed and that one receives the intent.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            putExtra("request_tag", requestTag)
            putExtra("device_ssid", wifiViewModel.hubId)
            putExtra("device_type", wifiViewModel.provisioningType)
            putExtra("device_id", wifiViewModel.gatewaySerial)
            putExtra("update_wifi_settings", true)
        }
        startActivity(intent)
    }

    override fun getAnalyticsScreen(): AnalyticsEvents.AnalyticsScreen {
        val type = wifiViewModel.provisioningType
        if (type == "wifigdogateway") {
            return AnalyticsEvents.AnalyticsScreen.WGDO_SETUP_TROUBLE_RESETTING_NETWORK
        } else if (type == "wifirjo") {
            return AnalyticsEvents.AnalyticsScreen.WRJO_SETUP_TROUBLE_RESETTING_NETWORK
        }
        // Any provisioning type other than the two Wi-Fi ones reports NONE.
        return AnalyticsEvents.AnalyticsScreen.NONE
    }

    override fun onClick(view: View?) {

        analyticsTracker.logSimpleEvent(AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP, AnalyticsEvents.AnalyticsAction.TRY_AGAIN)

        // An unlisted or null type only logs the event and leaves the screen as it is.
        when(wifiViewModel.provisioningType) {
            "smarthub" -> {
                openSetupActivity("smart_hub_choose_led_color")
            }
            "hub" -> {
                openSetupActivity("smart_hub_choose_led_color")
            }
            "wifigdogateway" -> {
                openSetupActivity("wgdo_change_wifi_settings")
            }
            "wifirjo" -> {
                openSetupActivity("rjo_change_wifi_settings")
            }
            "chub" -> {
                changeFragment2(SetupResetWifiFragment(), "smart_reset_wifi_instruction")
            }
            "vkpgateway" -> {
                changeFragment2(ResetWifiFragment(), "vkp_change_wifi_settings")
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        baseActivity.setupActionBar()
        baseActivity.showActionBar(true)
        setTitleResource(R.string.Sorry)
        setHomeUpButtonVisible(false)
        // Fills the message text and labels the action button Try Again.
        showContent(view, R.string.trouble_resetting_wifi, 0, R.string.TryAgain)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This runs after onCreateView, so the message set by showContent is already in the text
        // view when the link is attached.
        val troubleText = requireView().findViewById<TextView>(R.id.text_setup_message)
        // Link opens the setup FAQ matching the provisioning type
        ClickableTextSpan.makeUnderlinedLink(troubleText, getString(R.string.here)) {
            // The provisioning type is read when the link is tapped, not when it is created;
            // unlisted types open nothing.
            when (wifiViewModel.provisioningType) {

                "smarthub",
                "vkpgateway",
                "hub",
                "chub" ->
                    HelpLinks.openActionViewUrl(baseActivity, getString(R.string.SmartHubSetupFaqUrl))

                "wifigdogateway",
                "wifirjo" ->
                    HelpLinks.openActionViewUrl(baseActivity, getString(R.string.WGDOSetupFaqUrl))
            }
        }
    }

    companion object
}
