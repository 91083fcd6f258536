/*
 * Shows a setup screen that asks whether the device is blinking and moves to one of two next
 * screens, depending on whether the user taps the link or the next button. newInstance stores the
 * device id in the arguments. onClick reads that id and passes it unchanged to whichever screen
 * comes next. It logs an analytics event before each switch.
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

class FirmwareErrorFragment : SetupBaseFragment() {

    override fun getAnalyticsScreen(): AnalyticsEvents.AnalyticsScreen
        = AnalyticsEvents.AnalyticsScreen.SMARTHUB_SETUP_FIRMWARE_ERROR_CHECK_DEVICE

    private val analytics: AnalyticsApi = ApiRegistry.trackerApi

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitleResource(R.string.check_device)
        setHomeUpButtonVisible(false)

        setupLinkText(view, R.string.my_device_is_no_longer_blinking)

        setupAnimatedContent(
            view, R.string.chub_device_firmware_update_blinking_green_msg,
            R.drawable.chub_update_animation, R.string.yes_device_blinking
        )
    }

    override fun onClick(v: View) {
        // A missing arguments bundle and a missing key both give an empty string, so both next
        // screens get "" rather than null.
        val deviceId = arguments?.getString(DEVICE_ID, "") ?: ""

        // Only the link and the next button are handled. Taps on any other view id do nothing.
        when (v.id) {

            R.id.text_setup_link -> {
                analytics.logSimpleEvent(
                    AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP,
                    AnalyticsEvents.AnalyticsAction.NO_GREEN_LIGHT
                )
                // The link means the device is not blinking, so the flow goes to the power-related
                // error screen. The button means it is blinking, so the flow goes to the
                // firmware-updating screen.
                replaceSetupFragment(
                    SmartHubFirmwareErrorPowerFragment.newInstance(deviceId),
                    "setup_firmware_unplug"
                )
            }

            R.id.button_setup_next -> {
                analytics.logSimpleEvent(
                    AnalyticsEvents.AnalyticsCategory.DEVICE_SETUP,
                    AnalyticsEvents.AnalyticsAction.BLINKING_GREEN_LIGHT
                )
                replaceSetupFragment(
                    SetupHubUpdatingFirmwareFragment.newInstance(deviceId),
                    "setup_updating_firmware"
                )
            }

        }
    }

    companion object {

        private const val DEVICE_ID = "device_id"

        @JvmStatic
        fun newInstance(gatewayId: String): FirmwareErrorFragment {
            return FirmwareErrorFragment().apply {
                // The gateway id is stored under DEVICE_ID, the same key onClick reads, so the
                // fragment must be built here for the id to reach the next screens.
                arguments = bundleOf(DEVICE_ID to gatewayId)
            }
        }

    }

}
