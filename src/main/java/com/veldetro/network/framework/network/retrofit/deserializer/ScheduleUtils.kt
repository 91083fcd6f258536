package com.veldetro.network.framework.network.retrofit.deserializer

import java.util.Locale

object ScheduleUtils {

    private val DAY_NAMES = arrayOf("Monday", "Tuesday",
        "Wednesday", "Thursday", "Friday", "Saturday", "Sunday")

    // day name to index
    @JvmStatic
    fun dayIndex(day: String): Int {
        // Case-insensitive; Monday is 0 and Sunday 6, anything else gives -1.
        return DAY_NAMES.indices
            .firstOrNull {
                day.equals(DAY_NAMES[it], true)
            } ?: -1
    }

    @JvmStatic
    fun dayName(i: Int): String {
        // Negative indexes and indexes 7 and above give an empty string.
        return if (i >= 0 && i < DAY_NAMES.size) DAY_NAMES[i] else ""
    }

    /**
     * Parses a time string into the number of seconds past midnight.
     *
     * @param timeStr the start or end time string
     * @return the number of seconds past midnight, or 0 if the string has no minutes part
     */
    @JvmStatic
    fun parseTimeToSeconds(timeStr: String): Int {
        val split =
            timeStr.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        // A seconds part is ignored: "23:59" and "23:59:30" both give 86340. Non-numeric parts
        // throw NumberFormatException.
        return if (split.size >= 2)
            Integer.parseInt(split[0]) * 3600 + Integer.parseInt(split[1]) * 60
        else 0
    }

    /**
     * Format raw seconds from midnight to a readable time string.
     *
     * @param seconds seconds past midnight
     * @return formatted string e.g. "09:05"
     */
    @JvmStatic
    fun formatSeconds(seconds: Int): String {
        // Leftover seconds are dropped and hours don't wrap: 86399 gives "23:59", 90000 gives
        // "25:00".
        val totalMinutes = seconds / 60
        val hours = totalMinutes / 60
        val minutes = totalMinutes - 60 * hours
        return String.format(Locale.US, "%02d:%02d", hours, minutes)
    }

}
