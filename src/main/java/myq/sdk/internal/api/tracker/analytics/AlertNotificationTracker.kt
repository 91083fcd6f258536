/*
 * Turns device notification actions into analytics events sent through Tracker2. Creating one
 * hands the alert and device type to AlertMapper as one DTO, and viewing one hands the serial
 * number, device type and alert name to DeviceMapper. Each method maps first, then sends exactly
 * one event.
 */
package myq.sdk.internal.api.tracker.analytics

import myq.sdk.data.model.DeviceInfo2
import myq.sdk.internal.api.tracker.Tracker2
import myq.sdk.internal.api.tracker.mappers.AlertMapper
import myq.sdk.internal.api.tracker.mappers.DeviceMapper

internal class AlertNotificationTracker(
    private val tracker: Tracker2,
    private val alertNotificationMapper: AlertMapper = AlertMapper(),
    private val alertNotificationViewMapper: DeviceMapper = DeviceMapper(),
) : AlertTracker {

    override fun trackAlert(alert: DeviceInfo2, deviceType: String) {
        val params = alertNotificationMapper.toAlertProperties(
            AlertTracker.AlertAnalyticsDto(
                alert = alert,
                deviceType = deviceType,
            )
        )
        tracker.trackEvent(EVENT_NAME_CREATE, params)
    }

    override fun trackAlertView(alert: DeviceInfo2, deviceSerialNumber: String, deviceType: String) {
        // Only alert.name is read from the alert here; nothing else from DeviceInfo2 reaches the
        // view mapper.
        val params = alertNotificationViewMapper.mapDevice(
            AlertTracker.AlertViewAnalyticsDto(deviceSerialNumber, deviceType, alert.name)
        )
        tracker.trackEvent(EVENT_NAME_VIEW, params)
    }

    private companion object {
        private const val EVENT_NAME_CREATE = "myq_create_device_notification"
        private const val EVENT_NAME_VIEW = "myq_view_device_notification"
    }
}
