/*
 * Turns an access schedule type into the lowercase label sent with analytics events, so each
 * matched type gets a fixed string.
 */
package myq.sdk.internal.api.tracker.mappers

import myq.sdk.data.model.account.access_schedule.AccessScheduleItem

class AccessScheduleTypeMapper {
    fun describe(scheduleType: AccessScheduleItem.ScheduleType?): String {
        // Null and any type not matched above fall through to the else branch and are reported as
        // unknown.
        return when (scheduleType) {
            AccessScheduleItem.ScheduleType.Always -> "always"
            AccessScheduleItem.ScheduleType.Temporary -> "temporary"
            AccessScheduleItem.ScheduleType.Recurring -> "recurring"
            else -> "unknown"
        }
    }
}
