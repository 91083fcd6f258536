package myq.sdk.internal.api.tracker.analytics

import myq.sdk.data.model.DeviceInfo2

/**
 * Tracker to send analytics events regarding user notification alerts.
 *
 */
interface AlertTracker {

    /**
     * Should be logged for an alert of a device of the given type.
     */
    fun trackAlert(alert: DeviceInfo2, deviceType: String)

    /**
     * Should be logged whenever a user has viewed an alert.
     */
    fun trackAlertView(alert: DeviceInfo2, deviceType: String, alertId: String)

    /**
     * Data Transfer Object: Gives the alert tracker enough information to send a more
     * comprehensive log of analytics data
     */
    data class AlertAnalyticsDto(
        val alert: DeviceInfo2,
        val deviceType: String
    )

    /**
     * Unlike AlertAnalyticsDto, this holds the serial number and alert name as plain strings
     * instead of the whole DeviceInfo2.
     */
    data class AlertViewAnalyticsDto(
        val deviceSerialNumber: String,
        val deviceType: String,
        val alertName: String
    )

}
