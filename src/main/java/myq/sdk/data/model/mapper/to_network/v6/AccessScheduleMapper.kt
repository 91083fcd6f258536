/*
 * Converts a domain access schedule into one of three network DTO shapes, for new invitations,
 * guest schedules and invitation schedules. All three public methods branch the same way. Always
 * sends only the allowed devices. Temporary sends a formatted end date, an optional start date and
 * the timezone id. Recurring with Weekly sends "recurring"/"weekly", the optional dates, a weekday
 * letter string from weekdaysToString and the start and end times unchanged. Dates go through the
 * injected formatter's format2, and the formatter is the only state.
 */
package myq.sdk.data.model.mapper.to_network.v6

import com.veldetro.network.framework.model.v6.accountguest_access_schedule.AccountGuestAccessSchedule
import com.veldetro.network.framework.model.v6.accountinvitation_schedules.AccountInvitationSchedules
import com.veldetro.network.framework.model.v6.accountinvitations.CreateAccountInvitationV6Dto
import myq.sdk.common.misc.utils.IsoDateFormatter
import myq.sdk.data.model.account.access_schedule.AccessScheduleItem

/**
 * The formatter is injectable; all three public methods share it.
 */
class AccessScheduleMapper(
    private val stringDateFormatter: IsoDateFormatter = IsoDateFormatter(),
) {
    /**
     * AccountInvitationMapper calls this for each schedule of a new invitation.
     */
    fun toInvitationModel(
        model: AccessScheduleItem.Schedule
    ): CreateAccountInvitationV6Dto.CreateAccessSchedule {
        // This when is an expression with no else, so it must cover every Schedule subtype. A new
        // subtype will not compile until all three methods gain a branch.
        return when (model) {
            is AccessScheduleItem.Schedule.Always -> {
                // For always, every date, timezone and recurring field is null.
                CreateAccountInvitationV6Dto.CreateAccessSchedule(
                    scheduleType = "always",
                    allowedDevices = model.allowedDevicesSNList,
                    startDate = null,
                    endDate = null,
                    timezone = null,
                    recurringType = null,
                    recurringValue = null,
                    recurringStartTime = null,
                    recurringEndTime = null
                )
            }
            is AccessScheduleItem.Schedule.Temporary -> {
                // endDate is formatted directly because this branch treats it as required. A null
                // startDate stays null instead of being formatted.
                CreateAccountInvitationV6Dto.CreateAccessSchedule(
                    scheduleType = "temporary",
                    endDate = stringDateFormatter.format2(model.endDate),
                    startDate = model.startDate?.let { stringDateFormatter.format2(date = it) },
                    timezone = model.timezone.zoneId,
                    allowedDevices = model.allowedDevicesSNList,
                    recurringType = null,
                    recurringValue = null,
                    recurringStartTime = null,
                    recurringEndTime = null
                )
            }
            is AccessScheduleItem.Schedule.Recurring -> {
                // This nested when is also an exhaustive expression. A new RecurringType will not
                // compile until each of the three methods handles it.
                when (model.recurringType) {
                    AccessScheduleItem.RecurringType.Weekly -> {
                        // Start and end times pass through without formatting. For example, days
                        // Monday, Wednesday, Friday give recurringValue "MWF".
                        CreateAccountInvitationV6Dto.CreateAccessSchedule(
                            scheduleType = "recurring",
                            endDate = model.endDate?.let { stringDateFormatter.format2(date = it) },
                            startDate = model.startDate?.let { stringDateFormatter.format2(date = it) },
                            recurringType = "weekly",
                            recurringValue = weekdaysToString(model.recurringValue),
                            timezone = model.timezone.zoneId,
                            recurringStartTime = model.recurringStartTime,
                            recurringEndTime = model.recurringEndTime,
                            allowedDevices = model.allowedDevicesSNList
                        )
                    }
                }
            }
        }
    }

    /**
     * Uses the same mapping as toInvitationModel but builds AccountGuestAccessSchedule; a change
     * to one method must be made in all three.
     */
    fun toGuestScheduleModel(
        model: AccessScheduleItem.Schedule
    ): AccountGuestAccessSchedule {
        return when (model) {
            is AccessScheduleItem.Schedule.Always -> {
                AccountGuestAccessSchedule(
                    scheduleType = "always",
                    allowedDevices = model.allowedDevicesSNList,
                    startDate = null,
                    endDate = null,
                    timezone = null,
                    recurringType = null,
                    recurringValue = null,
                    recurringStartTime = null,
                    recurringEndTime = null
                )
            }
            is AccessScheduleItem.Schedule.Temporary -> {
                AccountGuestAccessSchedule(
                    scheduleType = "temporary",
                    endDate = stringDateFormatter.format2(model.endDate),
                    startDate = model.startDate?.let { stringDateFormatter.format2(date = it) },
                    timezone = model.timezone.zoneId,
                    allowedDevices = model.allowedDevicesSNList,
                    recurringType = null,
                    recurringValue = null,
                    recurringStartTime = null,
                    recurringEndTime = null
                )
            }
            is AccessScheduleItem.Schedule.Recurring -> {
                when (model.recurringType) {
                    AccessScheduleItem.RecurringType.Weekly -> {
                        AccountGuestAccessSchedule(
                            scheduleType = "recurring",
                            endDate = model.endDate?.let { stringDateFormatter.format2(date = it) },
                            startDate = model.startDate?.let { stringDateFormatter.format2(date = it) },
                            recurringType = "weekly",
                            recurringValue = weekdaysToString(model.recurringValue),
                            timezone = model.timezone.zoneId,
                            recurringStartTime = model.recurringStartTime,
                            recurringEndTime = model.recurringEndTime,
                            allowedDevices = model.allowedDevicesSNList
                        )
                    }
                }
            }
        }
    }

    /**
     * Uses the same mapping again, this time building AccountInvitationSchedules.
     */
    fun toInvitationScheduleModel(
        model: AccessScheduleItem.Schedule
    ): AccountInvitationSchedules {
        return when (model) {
            is AccessScheduleItem.Schedule.Always -> {
                AccountInvitationSchedules(
                    scheduleType = "always",
                    allowedDevices = model.allowedDevicesSNList,
                    startDate = null,
                    endDate = null,
                    timezone = null,
                    recurringType = null,
                    recurringValue = null,
                    recurringStartTime = null,
                    recurringEndTime = null
                )
            }
            is AccessScheduleItem.Schedule.Temporary -> {
                AccountInvitationSchedules(
                    scheduleType = "temporary",
                    endDate = stringDateFormatter.format2(model.endDate),
                    startDate = model.startDate?.let { stringDateFormatter.format2(date = it) },
                    timezone = model.timezone.zoneId,
                    allowedDevices = model.allowedDevicesSNList,
                    recurringType = null,
                    recurringValue = null,
                    recurringStartTime = null,
                    recurringEndTime = null
                )
            }
            is AccessScheduleItem.Schedule.Recurring -> {
                when (model.recurringType) {
                    AccessScheduleItem.RecurringType.Weekly -> {
                        AccountInvitationSchedules(
                            scheduleType = "recurring",
                            endDate = model.endDate?.let { stringDateFormatter.format2(date = it) },
                            startDate = model.startDate?.let { stringDateFormatter.format2(date = it) },
                            recurringType = "weekly",
                            recurringValue = weekdaysToString(model.recurringValue),
                            timezone = model.timezone.zoneId,
                            recurringStartTime = model.recurringStartTime,
                            recurringEndTime = model.recurringEndTime,
                            allowedDevices = model.allowedDevicesSNList
                        )
                    }
                }
            }
        }
    }

    // One letter per day; an empty day list gives an empty string.
    private fun weekdaysToString(recurringValue: AccessScheduleItem.RecurringValue): String {
        // Letters follow the order of items, with no sorting or removal of duplicates; for
        // example, [Sunday, Thursday, Sunday] gives "URU". Thursday uses R and Sunday uses U, so
        // they stay distinct from Tuesday T and Saturday S. The takeIf guard is needed because
        // reduce throws on an empty list.
        return recurringValue.items.map {
            when (it) {
                AccessScheduleItem.RecurringValue.DayOfWeek.Monday -> 'M'
                AccessScheduleItem.RecurringValue.DayOfWeek.Thursday -> 'R'
                AccessScheduleItem.RecurringValue.DayOfWeek.Sunday -> 'U'
                AccessScheduleItem.RecurringValue.DayOfWeek.Wednesday -> 'W'
                AccessScheduleItem.RecurringValue.DayOfWeek.Tuesday -> 'T'
                AccessScheduleItem.RecurringValue.DayOfWeek.Saturday -> 'S'
                AccessScheduleItem.RecurringValue.DayOfWeek.Friday -> 'F'
            }.toString()
        }.takeIf { it.isNotEmpty() }
            ?.reduce { acc, string -> acc + string }
            .orEmpty()
    }
}
