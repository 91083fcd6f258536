package com.veldetro.network.framework.helpers

import android.content.Context
import android.text.format.DateFormat
import java.util.Calendar

/**
 * Formats times and dates from the services for display, following the device's locale and its
 * 12- or 24-hour setting.
 */
object NetworkHelpers {

    /**
     * The date in the locale's short form, e.g. "3/14/2024".
     */
    @JvmStatic
    fun formatDate(context: Context, calendar: Calendar): String =
        DateFormat.getDateFormat(context).format(calendar.time)

    /**
     * A time of day given as seconds after midnight, e.g. 45000 gives "12:30 PM" or "12:30".
     */
    @JvmStatic
    fun formatTime(context: Context, secondOfDay: Int): String {
        val calendar = Calendar.getInstance()
        calendar.set(Calendar.HOUR_OF_DAY, secondOfDay / 3600 % 24)
        calendar.set(Calendar.MINUTE, secondOfDay / 60 % 60)
        calendar.set(Calendar.SECOND, secondOfDay % 60)
        return DateFormat.getTimeFormat(context).format(calendar.time)
    }

    /**
     * The time of day at which an event happened.
     */
    @JvmStatic
    fun formatEventTime(context: Context, calendar: Calendar): String =
        DateFormat.getTimeFormat(context).format(calendar.time)

    /**
     * The day on which an event happened, in the locale's medium form, e.g. "Mar 14, 2024".
     */
    @JvmStatic
    fun formatEventDate(context: Context, calendar: Calendar): String =
        DateFormat.getMediumDateFormat(context).format(calendar.time)
}
