/*
 * Shows the hub power-cycle step after a firmware update error: a message, an image, a "need more
 * help" link and a Try Again button. The gateway id arrives in the arguments under "device_id".
 * Try Again logs an event and returns to FirmwareUpdateFragment with that same id. The help link
 * logs a contact-support event and asks the setup activity for the hub FAQ.
 */
package com.veldetro.myq.features.setup.smartgaragehub

import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import com.veldetro.android.liftmaster.myq.R
import com.veldetro.myq.features.setup.SetupBaseFragment
import myq.sdk.ApiRegistry
import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.external.api.AnalyticsApi

class SmartHubFirmwareErrorPowerFragment : SetupBaseFragment() {

    override fun getAnalyticsScreen() =
        AnalyticsEvents.AnalyticsScreen.SMARTHUB_SETUP_FIRMWARE_ERROR_POWER

    /**
     * Fetched once, when the fragment is constructed, and reused for every click.
     */
    private val analyticsTracker: AnalyticsApi = ApiRegistry.trackerApi

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setTitleResource(R.string.power)
        setHomeUpButtonVisible(true)

        showTextLink(view, R.string.need_more_help)
        showSetupContent(
            view,
            R.string.chub_device_firmware_update_unplug_msg,
            R.drawable.chub_power_up_blue_light,
            R.string.TryAgain
        )
    }

    override fun onClick(v: View) {
        when (v.id) {
            // If the arguments or the "device_id" entry are missing, the update restarts with an
            // empty id rather than failing.
            R.id.button_setup_next -> {
                analyticsTracker.logSimpleEvent(
                    AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP,
                    AnalyticsEvents.AnalyticsAction.TRY_AGAIN
                )
                changeFragment2(
                    FirmwareUpdateFragment.newInstance(
                        arguments?.getString("device_id", "")?: ""
                    ),
                    "setup_firmware_update"
                )
            }
            R.id.text_setup_link -> {
                analyticsTracker.logSimpleEvent(
                    AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP,
                    AnalyticsEvents.AnalyticsAction.CONTACT_SUPPORT
                )
                // With no setup activity attached, the safe call skips the FAQ entirely, so the
                // click only logs the event.
                setupActivity?.showDeviceFaq("chub", true)
            }
        }
    }

    companion object {
        /**
         * The id is stored under "device_id", which is the key onClick reads back.
         */
        fun newInstance(gatewayId: String) =
            SmartHubFirmwareErrorPowerFragment().apply {
                arguments = bundleOf("device_id" to gatewayId)
            }
    }
}
