/*
 * Configures the reconfiguration flow for WRJO_SETUP events, supplying its event names and a
 * serial number key. parentSerialNumParamName is left unassigned, so the parent serial must stay
 * null.
 */
package myq.sdk.internal.api.tracker.other

import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsEvent
import myq.sdk.internal.api.analytics.AnalyticsTracker
import myq.sdk.internal.api.tracker.other.CardScanTracker.WrjoEvent

class WrjoSetupTracker(tracker: AnalyticsTracker): WifiReconfigurationTracker(tracker),
    CardScanTracker {

    private val wrjoSerialNumberKey = "wrjo_serial_number"

    init {
        analyticsEvent = AnalyticsEvent.WRJO_SETUP
        setupStartedName = WrjoEvent.WRJO_SETUP_STARTED.value
        serialNumParamName = wrjoSerialNumberKey
        connectedToDeviceName = WrjoEvent.MYQ_CONNECTED_TO_WRJO.value
        deviceRegisteredName = WrjoEvent.WRJO_REGISTERED.value
    }
}
