/*
 * Stateless conversions between epoch millis and timeline cell positions, shared by the adapter
 * and the fragment. Each takes itemCount and the adapter's startTime so that both sides compute
 * identical cell times, windows and labels.
 */
package com.veldetro.myq.features.video_timeline

import com.renriza.mobilesdk.EventInfo
import myq.sdk.common.misc.MyQUtils
import java.util.Calendar
import java.util.Date

class TimelineTimeUtils {
    companion object {
        /**
         * 10 * 60,000 = 600,000 ms per cell.
         */
        private const val MILLIS_10_MIN = 10 * TimelineAdapter.MIN_TO_MILLI
        private fun offsetMillis(timelineStart: Long, minutesBack: Int): Long =
            timelineStart - minutesBack * 60 * 1000L

        /**
         * Window runs from windowStart up to one cell length later.
         */
        private fun isWithinWindow(windowStart: Long, eventTime: Date): Boolean {
            val diff = eventTime.time - windowStart
            // The start bound is inclusive and the end bound exclusive, so an event starting
            // exactly at windowStart belongs to this cell.
            return diff >= 0 && diff < MILLIS_10_MIN
        }

        fun isSameDay(date1: Calendar, date2: Calendar): Boolean {
            return date1[Calendar.YEAR] == date2[Calendar.YEAR] &&
                    date1[Calendar.MONTH] == date2[Calendar.MONTH] &&
                    date1[Calendar.DAY_OF_MONTH] == date2[Calendar.DAY_OF_MONTH]
        }

        /**
         * A time off a 10-minute boundary is truncated to it and moved up one cell: 14:23:05
         * becomes 14:20:00 + 10 min = 14:30:00. At minute 30 and second 0 the time is returned
         * unchanged, milliseconds included.
         */
        fun roundUpToTenMinutes(time: Long = System.currentTimeMillis()): Long {
            val cal = MyQUtils.calendarFromMillis(time)
            val minute = cal[Calendar.MINUTE]
            val second = cal[Calendar.SECOND]

            return if (minute % 10 != 0 || second != 0) {
                cal[Calendar.MINUTE] = minute / 10 * 10
                cal[Calendar.SECOND] = 0
                cal[Calendar.MILLISECOND] = 0
                cal.timeInMillis + MILLIS_10_MIN
            } else {
                cal.timeInMillis
            }
        }

        /**
         * Start of cell position: with itemCount 159, position 156 is 10 * (159 - 156 + 1) = 40
         * minutes before timelineStart.
         */
        fun calendarAt(position: Int, itemCount: Int, timelineStart: Long): Calendar {
            return MyQUtils.calendarFromMillis(offsetMillis(timelineStart, 10 * (itemCount - position + 1)))
        }

        /**
         * Events starting inside the cell's 10-minute window, oldest first; a null list gives an
         * empty one.
         */
        fun filterEventsInWindow(
            position: Int,
            events: List<EventInfo>?,
            itemCount: Int,
            timelineStart: Long
        ): List<EventInfo> {
            val windowStart = offsetMillis(timelineStart, 10 * (itemCount - position + 1))
            return events
                ?.filter { isWithinWindow(windowStart, it.event.startTime) }
                ?.sortedBy { it.event.startTime.time } ?: emptyList()
        }

        /**
         * Expects 1..24 as the adapter passes hour + 1: 24 gives "12am", 12 "12pm", 15 "3pm" and 9
         * "9am".
         */
        fun formatHour(hour: Int): String {
            return when {
                hour == 24 -> "12am"
                hour == 12 -> "12pm"
                hour > 12 -> "${hour - 12}pm"
                else -> "${hour}am"
            }
        }

        fun nextDay(date: Calendar): Calendar? =
            MyQUtils.calendarFromMillis(date.timeInMillis + 24 * TimelineAdapter.HOUR_TO_MILLI)

        /**
         * Day-of-year difference plus 365 per year of difference: day 10 against day 8 gives 2,
         * and day 1 of a year against day 365 of the previous year gives 1 - 365 + 365 = 1.
         */
        fun dayOffset(date: Calendar, timelineStart: Long) =
            MyQUtils.calendarFromMillis(timelineStart).let { today ->
                today[Calendar.DAY_OF_YEAR] - date[Calendar.DAY_OF_YEAR] +
                        (today[Calendar.YEAR] - date[Calendar.YEAR]) * 365
            }

        /**
         * Integer division truncates the elapsed cells: with itemCount 159, a time 35 minutes
         * before timelineStart gives 159 - 3 = 156. Times later than timelineStart give positions
         * above itemCount.
         */
        fun timeToPosition(time: Long, itemCount: Int, timelineStart: Long) =
            (itemCount - (timelineStart - time) / MILLIS_10_MIN).toInt()
    }
}
