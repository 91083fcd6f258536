/*
 * Reorders the base setup events for reconfiguration flows. setDeviceId starts a new group and
 * sends a reconfiguration-started event, finishDiscovery and start send subclass-named events, and
 * complete resets before sending setupStartedName.
 */
package myq.sdk.internal.api.tracker.other

import myq.sdk.internal.api.analytics.AnalyticsTracker

// This is the base class for trackers used in the wifi reconfiguration (wrjo) setup flow
abstract class WifiReconfigurationTracker(tracker: AnalyticsTracker): BaseTracker(tracker) {

    private val reconfigurationStartedName = "wifi_reconfiguration_started"
    protected lateinit var connectedToDeviceName: String
    protected lateinit var deviceRegisteredName: String

    override fun finishDiscovery() {
        sendSetupEvent(connectedToDeviceName)
    }

    override fun setDeviceId(s: String?) {
        reset()
        s?.let { setSerialNumber2(it) }
        sendSetupEvent(reconfigurationStartedName)
    }

    override fun complete() {
        // Resets first, so the final event carries a new group id and no serial, parent serial or
        // device type.
        reset()
        super.complete()
    }

    override fun start() {
        sendSetupEvent(deviceRegisteredName)
    }
}
