/*
 * Builds the "missing network" help screen for hub setup. It shows a bullet list of reasons the
 * hub may not see a network, and the list changes with the provisioning type read from the
 * WiFiSetupViewModel. A bullet containing the 2.4GHz phrase turns that phrase into a link to
 * Setup2GhzInfoFragment. The Try Again button logs an event and pops the back stack. The view
 * models are taken from the hosting activity in onCreate, and both onCreateView and
 * getAnalyticsScreen read setupViewModel, so they rely on onCreate having run with a non-null
 * baseActivity.
 */
package com.veldetro.myq.features.setup.smartgaragehub

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.common.BaseFragment
import com.veldetro.myq.features.setup.SetupDeviceActivity
import com.veldetro.myq.features.setup.SetupViewModel2
import com.veldetro.myq.features.setup.cameras.SetupCameraViewModel
import com.veldetro.myq.features.wifi.Setup2GhzInfoFragment
import com.veldetro.myq.features.wifi.WiFiSetupViewModel
import com.veldetro.myq.view.ClickableTextSpan
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsAction
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsCategory
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsScreen
import myq.sdk.external.api.AnalyticsApi

class HubCannotFindNetworksFragment : BaseFragment(), View.OnClickListener {
    private lateinit var setupViewModel: WiFiSetupViewModel
    private lateinit var cameraViewModel: SetupCameraViewModel
    private lateinit var bleViewModel: SetupViewModel2

    private val analytics: AnalyticsApi = ApiRegistry.trackerApi

    /**
     * Fills the list container with one inflated bullet per item, in order. The Wi-Fi item always
     * comes first.
     */
    private fun addMissingNetworkItems(view: View, inflater: LayoutInflater) {
        val listLayout: LinearLayout = view.findViewById(R.id.layout_shub_list_container)
        val items = mutableListOf(getString(R.string.missing_network_wifi_item))

        // VKP gateways don't list the 2.4GHz item
        if ((setupViewModel.provisioningType) != "vkpgateway") {
            // For example, provisioningType "chub" yields two bullets, while "vkpgateway" yields
            // only the Wi-Fi bullet.
            items.add(getString(R.string.missing_network_2_4GHz_item))
        }

        items.forEach { text ->
            val container = inflater.inflate(R.layout.list_bullet_item, listLayout, false)
            val itemText = container.findViewById<TextView>(R.id.text_bullet_item).apply {
                // Every bullet inflates the same layout and so carries the same text id; giving
                // each TextView a fresh id stops the bullets from sharing one id inside the list.
                id = View.generateViewId()
                this.text = text
            }
            listLayout.addView(container)

            // The link is chosen by a substring match on localized strings, so the 2.4GHz item
            // text must contain the network_2_4GHz string exactly for it to become clickable.
            if (itemText.text.toString().contains(getString(R.string.network_2_4GHz))) {
                ClickableTextSpan.makeColoredLink(itemText, getString(R.string.network_2_4GHz), R.color.text_link, ::openWifi24Help)
            }
        }
    }

    /**
     * Logs the tap, then pushes the 2.4GHz info screen under the "2.4GHz_message" tag.
     */
    private fun openWifi24Help ()
    {
        analytics.logSimpleEvent(AnalyticsCategory.DEVICE_SETUP, AnalyticsAction.NETWORK_2_4GHZ)
        changeFragment(Setup2GhzInfoFragment(), "2.4GHz_message")
    }

    override fun getAnalyticsScreen(): AnalyticsScreen {
        // Maps the provisioning type to a screen name. "chub" and "smarthub" share one screen, and
        // any type not listed falls back to the base class's screen.
        return when (setupViewModel.provisioningType) {
            "chub", "smarthub" -> {
                AnalyticsScreen.SMARTHUB_SETUP_MISSING_NETWORK
            }
            "vkpgateway" -> {
                AnalyticsEvents.AnalyticsScreen.VKP_SETUP_MISSING_NETWORK
            }
            "wifigdogateway" -> {
                AnalyticsEvents.AnalyticsScreen.WGDO_SETUP_MISSING_NETWORK
            }

            "wifirjo" -> {
                AnalyticsEvents.AnalyticsScreen.WRJO_SETUP_MISSING_NETWORK
            }
            else -> super.getAnalyticsScreen()
        }
    }

    /**
     * Only the Try Again button registers this listener, so every click counts as "try again" and
     * returns to the previous back-stack entry.
     */
    override fun onClick(view: View) {
        analytics.logSimpleEvent(AnalyticsCategory.DEVICE_SETUP, AnalyticsEvents.AnalyticsAction.TRY_AGAIN)
        popBackStack()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // All three view models come from the hosting activity. If baseActivity is null, none of
        // them is assigned.
        baseActivity?.let { activity ->
            setupViewModel = SetupDeviceActivity.createSetupViewModel(activity)

            cameraViewModel = ViewModelProviders.of(activity).get(SetupCameraViewModel::class.java)
            bleViewModel = SetupDeviceActivity.createMainViewModel(activity)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.setup_hub_cannot_find_networks, container, false)

        // The up button is hidden, so on this screen Try Again is the only control that goes back.
        setActionBarVisible(true)
        setTitleResource(R.string.missing_network)
        setHomeUpButtonVisible(false)
        addMissingNetworkItems(view, inflater)

        val button: View = view.findViewById(R.id.button_tryAgain)
        button.setOnClickListener(this)

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
