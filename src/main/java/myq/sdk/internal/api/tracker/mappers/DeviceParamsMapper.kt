/*
 * Builds the device-related analytics parameters for a schedule event; ScheduleParamsMapper starts
 * from this map and adds its own keys.
 */
package myq.sdk.internal.api.tracker.mappers

import myq.sdk.internal.api.tracker.analytics.ScheduleAnalyticsTracker

internal class DeviceParamsMapper {

    /**
     * Lists are rendered as bracketed, comma-separated text, so two device types give "[a, b]" and
     * an empty list gives "[]".
     */
    fun toParams(data: ScheduleAnalyticsTracker.ScheduleAnalyticsDto) = data.schedule.let { schedule ->
        mapOf(
            "myq_device_types" to data.deviceTypes.joinToString(", ", "[", "]"),
            "myq_device_serial_numbers" to schedule.windows.joinToString(", ", "[", "]") { it.startTime },
            "name" to schedule.notes
        )
    }
}
