package com.veldetro.network.framework.helpers

import com.veldetro.network.framework.NetworkLogger
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Reads the service's ISO-8601 timestamps and answers day questions about calendars.
 */
object DateHelper {

    private const val TAG = "DateHelper"

    /**
     * Tried in order. A time without a zone is read in the device's zone; "Z" and offsets such as
     * "+02:00" are honoured.
     */
    private val PATTERNS = arrayOf(
        "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
        "yyyy-MM-dd'T'HH:mm:ssXXX",
        "yyyy-MM-dd'T'HH:mm:ss.SSS",
        "yyyy-MM-dd'T'HH:mm:ss",
        "yyyy-MM-dd"
    )

    private val FRACTION = Regex("\\.(\\d+)")

    /**
     * Fractions of a second may have any number of digits; they are cut or padded to
     * milliseconds. Text that matches no pattern is logged and read as the epoch.
     */
    @JvmStatic
    fun parseCalendar(text: String, logger: NetworkLogger): Calendar {
        val normalized = FRACTION.replace(text.trim()) { match ->
            "." + match.groupValues[1].padEnd(3, '0').substring(0, 3)
        }
        for (pattern in PATTERNS) {
            val format = SimpleDateFormat(pattern, Locale.US)
            format.isLenient = false
            try {
                val date = format.parse(normalized) ?: continue
                return Calendar.getInstance().apply { time = date }
            } catch (e: ParseException) {
                // try the next pattern
            }
        }
        logger.logInfo(TAG, "Unparseable date: \"$text\"")
        return Calendar.getInstance().apply { timeInMillis = 0L }
    }

    @JvmStatic
    fun isToday(calendar: Calendar): Boolean = isSameDay(calendar, Calendar.getInstance())

    @JvmStatic
    fun isYesterday(calendar: Calendar): Boolean {
        val yesterday = Calendar.getInstance()
        yesterday.add(Calendar.DAY_OF_YEAR, -1)
        return isSameDay(calendar, yesterday)
    }

    private fun isSameDay(first: Calendar, second: Calendar): Boolean {
        val local = Calendar.getInstance().apply { timeInMillis = first.timeInMillis }
        return local.get(Calendar.YEAR) == second.get(Calendar.YEAR) &&
            local.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR)
    }
}
