/*
 * Maps alert view data to three properties, the device type, device serial number and alert name,
 * with no conversion.
 */
package myq.sdk.internal.api.tracker.mappers

import myq.sdk.internal.api.tracker.analytics.AlertTracker

internal class DeviceMapper {
    fun mapDevice(data: AlertTracker.AlertViewAnalyticsDto): Map<String, String?> {
        return mapOf(
            "myq_device_type" to data.deviceType,
            "myq_device_serial_number" to data.deviceSerialNumber,
            "name" to data.alertName,
        )
    }
}
