/*
 * Tracks video keypad setup on top of WifiReconfigurationTracker. Init sets the event, step names
 * and serial-number key, and the opener and Wi-Fi reconfiguration steps are each sent as setup
 * events by name.
 */
package myq.sdk.internal.api.tracker.other

import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsEvent
import myq.sdk.internal.api.analytics.AnalyticsTracker
import myq.sdk.internal.api.tracker.other.VkpTracker.VkpEvent

internal class VideoKeypadSetupTracker(tracker: AnalyticsTracker) : WifiReconfigurationTracker(tracker), VkpTracker {

    init {
        analyticsEvent = AnalyticsEvent.VIDEO_KEYPAD_SETUP
        setupStartedName = VkpEvent.VKP_SETUP_STARTED.value
        serialNumParamName = VKP_SERIAL_NUMBER
        connectedToDeviceName = VkpEvent.MYQ_CONNECTED_TO_VKP.value
        deviceRegisteredName = VkpEvent.VKP_REGISTERED.value
    }

    override fun trackOpenerPaired() {
        sendSetupEvent(VkpEvent.OPENER_PAIRED.value)
    }

    override fun trackOpenerSetupStarted() {
        sendSetupEvent(VkpEvent.OPENER_SETUP_STARTED.value)
    }

    override fun trackWifiReconfigurationStarted() {
        sendSetupEvent(VkpEvent.WIFI_RECONFIGURATION_STARTED.value)
    }

    companion object {
        /**
         * Used in init as the serial-number parameter key.
         */
        const val VKP_SERIAL_NUMBER: String = "vkp_serial_number"
    }
}
