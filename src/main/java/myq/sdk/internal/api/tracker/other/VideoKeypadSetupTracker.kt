package myq.sdk.internal.api.tracker.other

import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsEvent
import myq.sdk.internal.api.analytics.AnalyticsTracker

internal class VideoKeypadSetupTracker(tracker: AnalyticsTracker) : WifiReconfigurationTracker(tracker), VkpTracker {

    /**
     * These names are the ones the inherited setup steps report for this device.
     */
    init {
        setAnalyticsEvent(AnalyticsEvent.VIDEO_KEYPAD_SETUP)
        setSetupStartedName(VkpEvent.VKP_SETUP_STARTED.value)
        setSerialNumParamName(VKP_SERIAL_NUMBER)
        setConnectedToDeviceName(VkpEvent.MYQ_CONNECTED_TO_VKP.value)
        setDeviceRegisteredName(VkpEvent.VKP_REGISTERED.value)
    }

    override fun getDeviceCommon() {
        sendSetupEvent(VkpEvent.OPENER_PAIRED.value)
    }

    override fun getDefaultNameRes() {
        sendSetupEvent(VkpEvent.OPENER_SETUP_STARTED.value)
    }

    companion object {
        /**
         * This is the parameter name for this tracker's serial number in events; changing it
         * changes the key that is reported.
         */
        const val VKP_SERIAL_NUMBER: String = "vkp_serial_number"
    }
}
