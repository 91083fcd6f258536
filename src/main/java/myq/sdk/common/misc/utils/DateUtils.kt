package myq.sdk.common.misc.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

/**
 * Converts the Date receiver to a Calendar instance with the given time zone.
 * @param timeZone time zone to use. If not specified, the default time zone will be used.
 * @return a new instance of Calendar at the appropriate date and time (based on the time zone).
 */
fun Date.asCalendar(timeZone: TimeZone = TimeZone.getDefault()): Calendar =
    Calendar.getInstance(timeZone).also { it.time = this }

/**
 * Get current date/time formatted using the pattern passed to the method.
 * This method will use UTC Time Zone.
 */
fun formatUtcNow(format: String): String {
    val timeZone = TimeZone.getTimeZone("UTC")
    // Locale.US keeps digits and names in ASCII whatever the device locale is.
    val locale = Locale.US
    val df = SimpleDateFormat(format, locale)
    df.timeZone = timeZone
    // The calendar holds the current instant; the zone only affects how df renders it.
    val calendar = GregorianCalendar(timeZone, locale)
    return df.format(calendar.time)
}

/**
 * Get a Calendar instance with a given amount of milliseconds added to the Date receiver.
 * @param millis number of milliseconds to be added to the Date receiver.
 * @return a Calendar instance with the amount of milliseconds added to the Date receiver.
 * The default Time Zone is used to convert Date to Calendar (see asCalendar).
 */
fun Date.addMillis(millis: Long): Calendar {
    val calendar = asCalendar()
    // Shifts the instant by raw milliseconds, so a daylight saving change in the default zone
    // never alters the gap. Negative values move back in time.
    calendar.timeInMillis += millis
    return calendar
}

/**
 * Get a Calendar instance with a given number of minutes added to the Date receiver.
 * @param minutes number of minutes to be added to the Date receiver.
 * @return a Calendar instance with the amount of minutes added to the Date receiver.
 * The default Time Zone is used to convert Date to Calendar (see asCalendar).
 */
fun Date.addMinutes(minutes: Int): Calendar {
    val calendar = asCalendar()
    // Minutes are added to the instant, so 10:00 plus 90 gives 11:30 and -30 gives 09:30.
    calendar.add(Calendar.MINUTE, minutes)
    return calendar
}
