/*
 * Describes one access schedule entry and decides from the device clock whether access is allowed
 * now and when the schedule next starts. A schedule is Always, Temporary (start and end dates) or
 * Recurring (a set of weekdays plus optional HH:mm start and end times). isAccessAllowedNow and
 * nextOccurrence both branch on scheduleType and read only the fields that type uses. Both use the
 * default-zone Calendar at call time, so results change with the clock, and the timezone field
 * takes no part in either. toDayOfWeek maps Calendar day constants to the weekday enum for both
 * methods, while the sealed Schedule class gives per-type shapes that fix scheduleType.
 */
package myq.sdk.data.model.account.access_schedule

import java.io.Serializable
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import myq.sdk.data.model.TimeZoneInfo

class AccessScheduleItem(
        val id: String,
        val scheduleType: ScheduleType,
        val startDate: Date?,
        val endDate: Date?,
        val timezone: TimeZoneInfo,
        val recurringType: RecurringType?,
        val recurringValue: RecurringValue?,
        val recurringStartTime: String?,
        val recurringEndTime: String?,
        val allowedDevicesSNList: List<String>
) : Serializable {

    enum class ScheduleType {
        Always, Temporary, Recurring
    }

    enum class RecurringType {
        Weekly
    }

    /**
     * Wraps the set of allowed weekdays. Equality and hash come from the set alone, so the order
     * in which days were added does not matter and no day can appear twice.
     */
    class RecurringValue(val items: Set<DayOfWeek>) : Serializable {

        fun containsDay(day: DayOfWeek): Boolean {
            return items.contains(day)
        }

        /**
         * Declared Sunday first, so each ordinal equals the Calendar day constant minus one;
         * nextOccurrence subtracts ordinals to count days ahead and depends on this order.
         */
        enum class DayOfWeek {
            Sunday, Monday, Tuesday, Wednesday, Thursday, Friday, Saturday
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is RecurringValue) return false

            if (items != other.items) return false

            return true
        }

        override fun hashCode(): Int {
            return items.hashCode()
        }

        override fun toString(): String {
            return "RecurringValue(items=$items)"
        }
    }

    /**
     * True only when both times are absent. With exactly one of them present, isAccessAllowedNow
     * moves on to the time check and then returns false.
     */
    private fun hasNoRecurringTimeRange(): Boolean {
        return recurringStartTime == null && recurringEndTime == null
    }

    /**
     * Returns the next start moment for a Recurring schedule and a still-future start date for a
     * Temporary one. Always, a Recurring schedule with no recurringValue, or a start time that
     * fails to parse gives null.
     */
    fun nextOccurrence(): Date? {
        val calendar = Calendar.getInstance()
        return when (scheduleType) {
            AccessScheduleItem.ScheduleType.Recurring -> {
                recurringValue?.let { recurringValue ->
                    val currDayOfWeek = calendar[Calendar.DAY_OF_WEEK]
                    val accessSchedDayOfWeek = toDayOfWeek(currDayOfWeek)

                    // The pattern reads only hours and minutes, and parse(String) stops after the
                    // matched prefix. So the fallback "00:00:00" is read as midnight, and any
                    // seconds in a stored time are dropped.
                    val timeformat = "HH:mm"
                    val sdf = SimpleDateFormat(timeformat, Locale.getDefault())

                    try {
                        // Get recurring schedule start time
                        val nowTime = Calendar.getInstance()
                        // The parsed Date falls on the epoch day in the default zone, so it can
                        // only be compared with a time built on that same day, which the same-day
                        // branch below does.
                        val startTimeTemp = sdf.parse(recurringStartTime ?: "00:00:00")
                        val startTime = Calendar.getInstance()
                        if (startTimeTemp != null) {
                            startTime.time = startTimeTemp
                        }

                        // Get closest next recurring schedule day
                        var onDayOfWeekNumber = if (accessSchedDayOfWeek == null) 0 else {
                            // For each chosen weekday, counts the days ahead from today: a
                            // negative gap wraps by adding 7, and a gap of zero becomes 7 unless
                            // the start time is still later today. The smallest count wins, and an
                            // empty set gives 0. Example: today Wednesday (3) with days {Monday
                            // (1), Friday (5)} gives 1-3 = -2 → 5 and 5-3 = 2, so the result is 2.
                            recurringValue.items.map { day ->
                                var numberOfDaysFromNow = day.ordinal - accessSchedDayOfWeek.ordinal
                                if (numberOfDaysFromNow <= 0) {
                                    if (numberOfDaysFromNow >= 0) {
                                        // Is same day now
                                        val nowDate = Calendar.getInstance()

                                        // Keep only hours and minutes of the current time
                                        val nowString = Calendar.getInstance()
                                        // Clearing resets the calendar to the epoch day, so with
                                        // only hour and minute set, nowTimeDate lines up with
                                        // startTimeTemp; seconds are zero on both.
                                        nowString.clear()

                                        nowString.set(Calendar.HOUR_OF_DAY, nowDate[Calendar.HOUR_OF_DAY])
                                        nowString.set(Calendar.MINUTE, nowDate[Calendar.MINUTE])
                                        val nowTimeDate = nowString.time

                                        // Is schedule start time after current time
                                        if (!startTimeTemp.after(nowTimeDate)) {
                                            // Schedule on next week same day of week
                                            numberOfDaysFromNow += 7
                                        }
                                    } else {
                                        // Schedule on that day of next week
                                        numberOfDaysFromNow += 7
                                    }
                                }
                                return@map numberOfDaysFromNow
                            }.minOrNull() ?: 0
                        }

                        // Set time to match recurring schedule start time
                        nowTime[Calendar.HOUR_OF_DAY] = startTime[Calendar.HOUR_OF_DAY]
                        nowTime[Calendar.MINUTE] = startTime[Calendar.MINUTE]
                        nowTime[Calendar.SECOND] = startTime[Calendar.SECOND]

                        // Add number of days from now to next schedule day of week
                        nowTime.add(Calendar.DATE, onDayOfWeekNumber)

                        nowTime.time

                    } catch (e: ParseException) {
                        null
                    }
                }
            }

            // Only a start date still in the future is returned. Once it has passed, the result is
            // null even if endDate has not passed.
            AccessScheduleItem.ScheduleType.Temporary -> {
                startDate?.let {
                    if (it.after(Date())) {
                        it // startDate is not passed already
                    } else null
                }
            }

            else -> null
        }
    }

    /**
     * Always is open at every moment. Recurring needs today's weekday in the set and, when times
     * are given, the current hour:minute strictly between them. Temporary needs the current
     * instant strictly between the start and end dates. Any value the chosen branch needs that is
     * missing gives false.
     */
    fun isAccessAllowedNow(): Boolean {
        val calendar = Calendar.getInstance()

        return when (scheduleType) {
            ScheduleType.Always -> true

            ScheduleType.Recurring -> {
                val currDayOfWeek = calendar[Calendar.DAY_OF_WEEK]
                val accessSchedDayOfWeek = toDayOfWeek(currDayOfWeek)
                val recurrVal = recurringValue
                if (recurrVal != null && accessSchedDayOfWeek != null
                        && recurrVal.containsDay(accessSchedDayOfWeek)) {
                    if (hasNoRecurringTimeRange()) {
                        true
                    } else {
                        // get current date and time using Calendar()
                        val nowDate = Calendar.getInstance()

                        // keep only hours and minutes of the current time
                        val nowTime = Calendar.getInstance()
                        // Built on the epoch day like the parsed times, so after and before
                        // compare only the time of day. Example: a 09:00–17:00 range admits 09:01
                        // through 16:59, while exactly 09:00 or 17:00 fails the strict
                        // comparisons.
                        nowTime.clear()
                        nowTime.set(Calendar.HOUR_OF_DAY, nowDate[Calendar.HOUR_OF_DAY])
                        nowTime.set(Calendar.MINUTE, nowDate[Calendar.MINUTE])

                        val timeformat = "HH:mm"
                        val sdf = SimpleDateFormat(timeformat, Locale.getDefault())
                        try {
                            val recurrStartTime = recurringStartTime
                            val recurrEndTime = recurringEndTime
                            if ((recurrStartTime != null) && (recurrEndTime!= null)) {
                                val recurStartDate = sdf.parse(recurrStartTime)
                                val recurEndDate = sdf.parse(recurrEndTime)
                                nowTime.time.after(recurStartDate) && nowTime.time.before(recurEndDate)
                            } else false
                        } catch (ignored: ParseException) {
                            false
                        }
                    }
                } else false
            }

            ScheduleType.Temporary -> {
                val startDate = startDate
                val endDate = endDate
                // Both bounds are exclusive, and each check creates a fresh Date, so the two
                // comparisons use instants a moment apart.
                if (startDate != null && endDate != null &&
                        startDate.before(Date()) &&
                        endDate.after(Date())) {
                    true
                } else false
            }
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AccessScheduleItem) return false

        if (id != other.id) return false
        if (scheduleType != other.scheduleType) return false
        if (startDate != other.startDate) return false
        if (endDate != other.endDate) return false
        if (timezone != other.timezone) return false
        if (recurringType != other.recurringType) return false
        if (recurringValue != other.recurringValue) return false
        if (recurringStartTime != other.recurringStartTime) return false
        if (recurringEndTime != other.recurringEndTime) return false
        if (allowedDevicesSNList != other.allowedDevicesSNList) return false

        return true
    }

    /**
     * Nullable fields such as startDate and recurringValue go through Kotlin's nullable hashCode,
     * which returns 0 for null. The fold order matches equals.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + scheduleType.hashCode()
        result = 31 * result + startDate.hashCode()
        result = 31 * result + endDate.hashCode()
        result = 31 * result + timezone.hashCode()
        result = 31 * result + recurringType.hashCode()
        result = 31 * result + recurringValue.hashCode()
        result = 31 * result + recurringStartTime.hashCode()
        result = 31 * result + recurringEndTime.hashCode()
        result = 31 * result + allowedDevicesSNList.hashCode()
        return result
    }

    override fun toString(): String {
        return "AccessScheduleItem(id=$id, scheduleType=$scheduleType, startDate=$startDate, endDate=$endDate, timezone=$timezone, recurringType=$recurringType, recurringValue=$recurringValue, recurringStartTime=$recurringStartTime, recurringEndTime=$recurringEndTime, allowedDevicesSNList=$allowedDevicesSNList)"
    }

    companion object {
        /**
         * Maps Calendar.SUNDAY through SATURDAY to the enum and any other value to null. With
         * null, isAccessAllowedNow returns false and nextOccurrence uses an offset of 0.
         */
        fun toDayOfWeek(calendarDayOfWeek: Int): RecurringValue.DayOfWeek? {
            return when (calendarDayOfWeek) {
                Calendar.SUNDAY -> RecurringValue.DayOfWeek.Sunday
                Calendar.MONDAY -> RecurringValue.DayOfWeek.Monday
                Calendar.TUESDAY-> RecurringValue.DayOfWeek.Tuesday
                Calendar.WEDNESDAY -> RecurringValue.DayOfWeek.Wednesday
                Calendar.THURSDAY -> RecurringValue.DayOfWeek.Thursday
                Calendar.FRIDAY -> RecurringValue.DayOfWeek.Friday
                Calendar.SATURDAY -> RecurringValue.DayOfWeek.Saturday
                else -> null
            }
        }
    }

    /**
     * Per-type shapes that carry only what each type needs, with scheduleType fixed by the
     * subclass. Temporary requires an endDate, while Recurring requires the type and the weekday
     * set and leaves dates and times optional.
     */
    sealed class Schedule(val scheduleType: ScheduleType, val allowedDevicesSNList: List<String>) {
        class Always(allowedDevicesSNList: List<String>) : Schedule(ScheduleType.Always, allowedDevicesSNList)

        class Temporary(
                val startDate: Date?,
                val endDate: Date,
                val timezone: TimeZoneInfo,
                allowedDevicesSNList: List<String>
        ) : Schedule(ScheduleType.Temporary, allowedDevicesSNList)

        class Recurring(
                val startDate: Date? = null,
                val endDate: Date? = null,
                val timezone: TimeZoneInfo,
                val recurringType: RecurringType,
                val recurringValue: RecurringValue,
                val recurringStartTime: String? = null,
                val recurringEndTime: String? = null,
                allowedDevicesSNList: List<String>

        ) : Schedule(ScheduleType.Recurring, allowedDevicesSNList)

    }

}
