/*
 * Builds the full analytics parameter set for a schedule event, starting from DeviceParamsMapper's
 * device entries and adding scheduled states, start time, time zone, days, the two notification
 * flags and the source.
 */
package myq.sdk.internal.api.tracker.mappers

import java.text.SimpleDateFormat
import java.util.Locale
import myq.sdk.common.misc.MyQUtils
import myq.sdk.internal.api.tracker.analytics.ScheduleAnalyticsTracker

internal class ScheduleParamsMapper(
    private val viewMapper: DeviceParamsMapper = DeviceParamsMapper()
) {
    /**
     * The keys added here differ from the device keys, so the map sum keeps every entry; on a
     * clash the right-hand value would win.
     */
    fun toParams(data: ScheduleAnalyticsTracker.ScheduleAnalyticsDto): Map<String, String> {
        // A new formatter is made on each call because SimpleDateFormat keeps mutable state and is
        // not safe to share across threads; HH:mm gives 24-hour text such as 07:05 or 18:30.
        val timeFormat = SimpleDateFormat("HH:mm", Locale.US)

        // AutomationRule keeps the start time (seconds) in sortOrder and the push / email flags in
        // isRepeating / isHoliday (see AutomationRule.writeJson).
        data.schedule.let { rule ->

            return viewMapper.toParams(data) + mapOf(
                "myq_device_scheduled_states" to rule.windows.joinToString(", ", "[", "]") { it.period.toLowerCase(Locale.getDefault()) },
                "time" to timeFormat.format(MyQUtils.calendarFromSeconds(rule.sortOrder).time),
                "timezone" to rule.timeZone,
                "days" to rule.alerts.joinToString(", ", "[", "]") {
                    // Each day is lowercased and then its first letter uppercased, so a value
                    // printing as MONDAY becomes Monday and the list reads [Monday, Friday].
                    it.toString().toLowerCase(Locale.getDefault()).capitalize(Locale.getDefault())
                },
                "push_flag" to rule.isRepeating.toString(),
                "email_flag" to rule.isHoliday.toString(),
                "source" to data.source.value
            )
        }
    }
}
