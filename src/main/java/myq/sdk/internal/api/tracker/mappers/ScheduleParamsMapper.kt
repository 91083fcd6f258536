package myq.sdk.internal.api.tracker.mappers

import java.text.SimpleDateFormat
import java.util.Locale
import myq.sdk.common.misc.MiscUtils
import myq.sdk.internal.api.tracker.analytics.ScheduleAnalyticsTracker

internal class ScheduleParamsMapper(
    private val viewMapper: DeviceParamsMapper = DeviceParamsMapper()
) {
    fun toParams(data: ScheduleAnalyticsTracker.ScheduleAnalyticsDto): Map<String, String> {
        // Built per call because SimpleDateFormat keeps mutable state. "HH:mm" gives 24-hour time,
        // e.g. 14:05.
        val timeFormat = SimpleDateFormat("HH:mm", Locale.US)

        data.schedule.let { rule ->

            return viewMapper.toParams(data) + mapOf(
                "myq_device_scheduled_states" to rule.windows.joinToString(", ", "[", "]") { it.period.toLowerCase(Locale.getDefault()) },
                "time" to timeFormat.format(MiscUtils.calendarFromSeconds(rule.startTime).time),
                "timezone" to rule.timeZone,
                "days" to rule.alerts.joinToString(", ", "[", "]") {
                    // Lowercases, then capitalizes the first letter, so MONDAY becomes Monday.
                    it.toString().toLowerCase(Locale.getDefault()).capitalize(Locale.getDefault())
                },
                "push_flag" to rule.isPushEnabled.toString(),
                "email_flag" to rule.isEmailEnabled.toString(),
                "source" to data.source.value
            )
        }
    }
}
