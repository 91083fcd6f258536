/*
 * Models the time window of an invitation's access: unrestricted access, a start-to-end date
 * range, or recurring weekdays that cover either the whole day or a start/end time. The factories
 * turn an AccessScheduleItem into a date range or a recurring window, and return null when fields
 * are missing or cannot be parsed. A date range keeps its start no earlier than a "today" snapshot
 * and its end at least one duration after the start, and it re-checks both after every setter. A
 * time range keeps its end at least one duration after its start, but never past 23:59 of the
 * start's day. Each editable window builds its picker model from itself, and the model reads the
 * current values on demand.
 */
package myq.sdk.data.model.invitation.access_type

import com.veldetro.utility.helpers.Logger
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import myq.sdk.common.misc.MyQUtils
import myq.sdk.common.misc.features.alerts.WeekDay
import myq.sdk.common.misc.utils.addMillis
import myq.sdk.common.misc.utils.asCalendar
import myq.sdk.data.model.TimeZoneInfo
import myq.sdk.data.model.account.access_schedule.AccessScheduleItem
import myq.sdk.data.model.account.access_schedule.AccessScheduleItem.RecurringValue.DayOfWeek
import myq.sdk.res.SdkResources

sealed class AccessWindow(var timeZone: TimeZoneInfo, val typeId: Int) {
    companion object {
        /**
         * Equals 3,600,000 ms. Date ranges, time ranges and the end threshold in DatePickerModel
         * all use this one value as their minimum length.
         */
        private val oneHourMillis = TimeUnit.MINUTES.toMillis(60L)

        fun duration(): Long {
            return oneHourMillis
        }
    }

    /**
     * Holds no dates, only the time zone and the typeId.
     */
    class AlwaysAccess(userTimeZone: TimeZoneInfo) : AccessWindow(userTimeZone, SdkResources.SdkStrings.accessAlways())

    sealed class DateRangeAccess(
        timeZone: TimeZoneInfo,
        private val todayCalendar: Calendar
    ) : AccessWindow(timeZone, SdkResources.SdkStrings.accessTemporary()) {
        companion object DateRangeFactory {

            /**
             * Builds a FixedDateRange from the item's start and end dates. A null date makes
             * checkNotNull throw IllegalStateException, and that exception, like any other thrown
             * during construction, becomes a null result. The stored dates are not clamped the way
             * the setters clamp them.
             */
            fun create(accessScheduleItem: AccessScheduleItem): DateRangeAccess? {
                return try {
                    val startDate: Date? = accessScheduleItem.startDate
                    checkNotNull(startDate) { "Temporary. Unable to parse AccessScheduleItem" }

                    val endDate: Date? = accessScheduleItem.endDate
                    checkNotNull(endDate) { "Temporary. Unable to parse AccessScheduleItem" }

                    FixedDateRange(
                        userTimeZone = accessScheduleItem.timezone,
                        startDate = startDate,
                        endDate = endDate
                    )
                } catch (ignored: Exception) {
                    null
                }
            }
        }

        abstract val picker: DatePickerModel

        protected abstract val startCalendar: Calendar

        protected abstract val endCalendar: Calendar

        /**
         * Runs before the subclasses create their calendars, so TodayDateRange copies a today
         * value that is already trimmed to the whole minute. This class never moves the snapshot
         * afterwards, so "today" is fixed when the object is constructed.
         */
        init {
            todayCalendar.set(Calendar.SECOND, 0)
            todayCalendar.set(Calendar.MILLISECOND, 0)
        }

        val todayDate: Date
            get() = todayCalendar.time

        val startDate: Date
            get() = startCalendar.time

        val endDate: Date
            get() = endCalendar.time

        /**
         * Tries the new hour and minute on a copy of the start. If the result falls before today,
         * the start jumps to today's instant, date and time together. For example, with today at
         * 14:20 and the start on today's date, picking 09:00 gives a start of 14:20. The end is
         * then re-checked.
         */
        fun setStartTime(hourOfDay: Int, minutes: Int) {
            val tentative = withTime(startCalendar, hourOfDay, minutes)
            if (tentative.before(todayCalendar)) {
                startCalendar.timeInMillis = todayCalendar.timeInMillis
            } else {
                startCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
                startCalendar.set(Calendar.MINUTE, minutes)
            }

            normalizeEnd()
        }

        /**
         * Checks no floor here, unlike the start setters; normalizeEnd moves a too-early end
         * forward instead.
         */
        fun setEndTime(hourOfDay: Int, minutes: Int) {
            endCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
            endCalendar.set(Calendar.MINUTE, minutes)
            normalizeEnd()
        }

        /**
         * Applies the same clamp as setStartTime, but to the date. Picking a past day moves the
         * start to today's instant, which also discards the chosen time.
         */
        fun setStartDate(year: Int, month: Int, dayOfMonth: Int) {
            val tentative = withDate(startCalendar, year, month, dayOfMonth)
            if (tentative.before(todayCalendar)) {
                startCalendar.timeInMillis = todayCalendar.timeInMillis
            } else {
                startCalendar.set(Calendar.YEAR, year)
                startCalendar.set(Calendar.MONTH, month)
                startCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            }

            normalizeEnd()
        }

        fun setEndDate(year: Int, month: Int, dayOfMonth: Int) {
            endCalendar.set(Calendar.YEAR, year)
            endCalendar.set(Calendar.MONTH, month)
            endCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            normalizeEnd()
        }

        /**
         * Overwrites both the date and the time of interim with exactly one duration after anchor;
         * anchor itself is not changed.
         */
        protected fun placeAfter(interim: Calendar, anchor: Calendar) {
            interim.setTimeInMillis(anchor.timeInMillis + duration())
        }

        /**
         * Works on a copy, so a candidate that gets rejected never changes the anchor calendar.
         */
        private fun withDate(anchor: Calendar, year: Int, month: Int, dayOfMonth: Int): Calendar {
            val calendar = Calendar.getInstance()
            calendar.setTimeInMillis(anchor.timeInMillis)
            calendar.set(Calendar.YEAR, year)
            calendar.set(Calendar.MONTH, month)
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            return calendar
        }

        private fun withTime(anchor: Calendar, hourOfDay: Int, minutes: Int): Calendar {
            val calendar = Calendar.getInstance()
            calendar.setTimeInMillis(anchor.timeInMillis)
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
            calendar.set(Calendar.MINUTE, minutes)
            return calendar
        }

        /**
         * Is true when the end is at least one duration after the start. A negative gap, where the
         * end is before the start, counts as too short.
         */
        private val hasMinimumDuration: Boolean
            get() {
                val interim = endCalendar.timeInMillis - startCalendar.timeInMillis
                return interim >= duration()
            }

        // Keeps the end at least one duration after the start and not before today.
        private fun normalizeEnd() {
            // Order matters here: the end is first moved to start plus one hour, and then, if it
            // is still before today, to today plus one hour. For example, a start of 10:00 and an
            // end of 10:30 give an end of 11:00.
            if (!hasMinimumDuration) {
                placeAfter(endCalendar, startCalendar)
            }
            if (endCalendar.before(todayCalendar)) {
                placeAfter(endCalendar, todayCalendar)
            }
        }

        /**
         * Starts at the today snapshot and ends one duration later.
         */
        class TodayDateRange(
            userTimeZone: TimeZoneInfo,
            todayCalendar: Calendar = Calendar.getInstance()
        ) : DateRangeAccess(userTimeZone, todayCalendar) {
            /**
             * Passes this before construction has finished; DatePickerModel only stores the
             * reference and reads the dates later.
             */
            override val picker: DatePickerModel = DatePickerModel(this)
            override val startCalendar: Calendar = Calendar.getInstance().apply {
                this.setTimeInMillis(todayCalendar.timeInMillis)
            }
            /**
             * Is declared after startCalendar so that placeAfter reads a start that is already
             * initialised. Swapping the two declarations would pass a null anchor.
             */
            override val endCalendar: Calendar = Calendar.getInstance().also {
                placeAfter(
                    interim = it,
                    anchor = this.startCalendar
                )
            }
        }

        /**
         * Keeps the given start and end unchanged, even if they lie in the past or are shorter
         * than one duration, until a setter calls normalizeEnd.
         */
        class FixedDateRange(
            userTimeZone: TimeZoneInfo,
            startDate: Date,
            endDate: Date,
            todayCalendar: Calendar = Calendar.getInstance()
        ) : DateRangeAccess(userTimeZone, todayCalendar) {
            override val picker: DatePickerModel = DatePickerModel(this)
            override val startCalendar: Calendar = Calendar.getInstance().apply {
                this.setTimeInMillis(startDate.time)
            }
            override val endCalendar: Calendar = Calendar.getInstance().apply {
                this.setTimeInMillis(endDate.time)
            }
        }
    }

    sealed class TimeWindowAccess(
        timeZone: TimeZoneInfo,
        calendar: Calendar
    ) : AccessWindow(timeZone, SdkResources.SdkStrings.accessRecurring()) {
        companion object TimeWindowFactory {
            /**
             * Uses the 24-hour "HH:mm" pattern with a US locale for both parsing and formatting.
             * Parsing "09:05" gives 09:05 on the epoch day in the default time zone.
             */
            private val timeFormat = SimpleDateFormat("HH:mm", Locale.US)

            fun formatter() = timeFormat

            /**
             * Covers every DayOfWeek value; toRecurringValue does the reverse mapping.
             */
            fun toWeekDay(calendarDay: DayOfWeek): WeekDay {
                return when (calendarDay) {
                    DayOfWeek.Sunday -> WeekDay.SUNDAY
                    DayOfWeek.Monday -> WeekDay.MONDAY
                    DayOfWeek.Tuesday -> WeekDay.TUESDAY
                    DayOfWeek.Wednesday -> WeekDay.WEDNESDAY
                    DayOfWeek.Thursday -> WeekDay.THURSDAY
                    DayOfWeek.Friday -> WeekDay.FRIDAY
                    DayOfWeek.Saturday -> WeekDay.SATURDAY
                }
            }

            /**
             * If both times are present and non-empty, the result is a FixedTimeRange; otherwise
             * it is an AllDayTimeWindow. The item's weekdays then replace the default day set at
             * construction. A missing recurringValue or items list, a parse failure or any other
             * exception is logged and gives null.
             */
            fun create(accessScheduleItem: AccessScheduleItem): TimeWindowAccess? {
                var message = ""
                try {
                    val timeZone = accessScheduleItem.timezone
                    val recurringStartTime = accessScheduleItem.recurringStartTime
                    val recurringEndTime = accessScheduleItem.recurringEndTime

                    val access = if (!recurringStartTime.isNullOrEmpty() && !recurringEndTime.isNullOrEmpty()) {
                        val startTime =
                            formatter().parse(recurringStartTime) ?: error("Recurring. Unable to parse AccessScheduleItem")
                        val endTime =
                            formatter().parse(recurringEndTime) ?: error("Recurring. Unable to parse AccessScheduleItem")

                        TimeRangeAccess.FixedTimeRange(
                            userTimeZone = timeZone,
                            start = startTime,
                            end = endTime
                        )
                    } else {
                        AllDayTimeWindow(userTimeZone = timeZone)
                    }

                    val weekDays: List<WeekDay>? = accessScheduleItem
                        .recurringValue
                        ?.items?.map {
                            toWeekDay(it)
                        }

                    checkNotNull(weekDays) { "Recurring. Unable to parse days of week" }
                    // Clears the single day added in init, so that only the item's days remain;
                    // any duplicates collapse in the set.
                    access.weekDays.clear()
                    access.weekDays.addAll(weekDays)
                    return access
                } catch (e: ParseException) {
                    message = e.message ?: message
                } catch (e: Exception) {
                    message = e.message ?: message
                }

                Logger.errorMessage(message)
                return null
            }
        }

        /**
         * Holds Calendar.DAY_OF_WEEK of the construction calendar, from 1 for Sunday to 7 for
         * Saturday.
         */
        private val dayOfWeek: Int

        val weekDays: MutableSet<WeekDay> = mutableSetOf()

        /**
         * Trims the seconds and milliseconds on the calendar passed in. TimeRangeAccess later
         * reads that calendar as its default start, so the start lands on a whole minute.
         */
        init {
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
            dayOfWeek = calendar[Calendar.DAY_OF_WEEK]

            resetWeekDays()
        }

        /**
         * Adds the weekday of the construction day to the set, or leaves the set empty if
         * MyQUtils.toWeekday returns null.
         */
        private fun resetWeekDays() {
            weekDays.clear()

            MyQUtils.toWeekday(dayOfWeek)?.let {
                weekDays.add(it)
            }
        }

        /**
         * Turns the selected weekdays back into DayOfWeek values; an empty selection gives an
         * empty RecurringValue.
         */
        fun toRecurringValue(): AccessScheduleItem.RecurringValue {
            val calendarDays = mutableSetOf<DayOfWeek>()
            if (weekDays.contains(WeekDay.SUNDAY)) {
                calendarDays.add(DayOfWeek.Sunday)
            }
            if (weekDays.contains(WeekDay.MONDAY)) {
                calendarDays.add(DayOfWeek.Monday)
            }
            if (weekDays.contains(WeekDay.TUESDAY)) {
                calendarDays.add(DayOfWeek.Tuesday)
            }
            if (weekDays.contains(WeekDay.WEDNESDAY)) {
                calendarDays.add(DayOfWeek.Wednesday)
            }
            if (weekDays.contains(WeekDay.THURSDAY)) {
                calendarDays.add(DayOfWeek.Thursday)
            }
            if (weekDays.contains(WeekDay.FRIDAY)) {
                calendarDays.add(DayOfWeek.Friday)
            }
            if (weekDays.contains(WeekDay.SATURDAY)) {
                calendarDays.add(DayOfWeek.Saturday)
            }

            return AccessScheduleItem.RecurringValue(calendarDays)
        }

        /**
         * Repeats on the selected weekdays with no time bounds.
         */
        class AllDayTimeWindow(
            userTimeZone: TimeZoneInfo,
            todayCalendar: Calendar = Calendar.getInstance()
        ) : TimeWindowAccess(userTimeZone, todayCalendar)

        sealed class TimeRangeAccess(
            timeZone: TimeZoneInfo,
            calendar: Calendar
        ) : TimeWindowAccess(timeZone, calendar) {
            abstract val picker: TimePickerModel

            /**
             * Defaults to the construction instant for the start and one duration later, capped by
             * calculateEnd, for the end. FixedTimeRange overwrites both in its init.
             */
            var start: Date = calendar.time
                protected set
            var end: Date = calculateEnd(start)
                protected set

            class FixedTimeRange(
                userTimeZone: TimeZoneInfo,
                start: Date,
                end: Date,
                todayCalendar: Calendar = Calendar.getInstance()
            ) : TimeRangeAccess(userTimeZone, todayCalendar) {
                override val picker: TimePickerModel = TimePickerModel(this)

                /**
                 * Runs after the parent's defaults are set, so the given times replace them
                 * without any check against the minimum duration.
                 */
                init {
                    this.start = start
                    this.end = end
                }
            }

            class DefaultTimeRange(
                userTimeZone: TimeZoneInfo,
                todayCalendar: Calendar = Calendar.getInstance()
            ) : TimeRangeAccess(userTimeZone, todayCalendar) {
                override val picker: TimePickerModel = TimePickerModel(this)
            }

            /**
             * Produces text such as "09:05"; the end text is built the same way.
             */
            val startTimeText: String
                get() {
                    return formatter().format(start)
                }

            val endTimeText: String
                get() {
                    return formatter().format(end)
                }

            /**
             * Is true when end minus begin is less than one duration, which includes any negative
             * gap.
             */
            private fun isWithinMinimumDuration(
                beginCalendar: Calendar,
                endCalendar: Calendar
            ): Boolean {
                val durationInMillis =
                    endCalendar.getTimeInMillis() - beginCalendar.getTimeInMillis()
                return durationInMillis < duration()
            }

            /**
             * In this method, beginCalendar holds the current end and endCalendar holds a copy of
             * the start that receives the new time. The start always takes the picked time, and
             * the end is recomputed only if it is now less than one duration after the start. For
             * example, an end of 11:00 and a new start of 10:30 leave a 30-minute gap, so the end
             * becomes 11:30.
             */
            fun setStartTime(hourOfDay: Int, minutes: Int) {
                val beginCalendar: Calendar = end.asCalendar()
                val endCalendar: Calendar = start.asCalendar()

                endCalendar[Calendar.HOUR_OF_DAY] = hourOfDay
                endCalendar[Calendar.MINUTE] = minutes

                start = endCalendar.time
                if (isWithinMinimumDuration(endCalendar, beginCalendar)) {
                    end = calculateEnd(start)
                }
            }

            /**
             * Rejects a picked end that is before the start or less than one duration after it,
             * and uses calculateEnd(start) instead. For example, a start of 10:00 and a picked end
             * of 10:30 give an end of 11:00.
             */
            fun setEndTime(hourOfDay: Int, minutes: Int) {
                val beginCalendar: Calendar = start.asCalendar()
                val endCalendar: Calendar = end.asCalendar()

                endCalendar[Calendar.HOUR_OF_DAY] = hourOfDay
                endCalendar[Calendar.MINUTE] = minutes

                end = if (isWithinMinimumDuration(beginCalendar, endCalendar))
                    calculateEnd(start)
                else
                    endCalendar.time
            }

            // One duration after the start, capped at 23:59 of the start's day.
            private fun calculateEnd(start: Date): Date {
                // For example, a start of 23:30 gives 00:30 on the next day. The day differs, so
                // the result is 23:59 on the start's day, keeping the start's seconds.
                val end: Date = start.addMillis(duration()).time
                val startDay: Int = start.asCalendar()[Calendar.DAY_OF_MONTH]
                val endDay: Int = end.asCalendar()[Calendar.DAY_OF_MONTH]
                var result = end
                if (startDay != endDay) {
                    val maxTime: Calendar = start.asCalendar()
                    maxTime[Calendar.HOUR_OF_DAY] = 23
                    maxTime[Calendar.MINUTE] = 59
                    result = maxTime.time
                }
                return result
            }
        }
    }
}
