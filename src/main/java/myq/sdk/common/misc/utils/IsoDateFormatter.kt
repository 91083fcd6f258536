/*
 * Formats dates as UTC text with a fixed set of ISO-style patterns and parses text by trying
 * patterns one at a time. Parsing walks the pattern enum backwards in declaration order, so where
 * an entry sits decides when it is tried.
 */
package myq.sdk.common.misc.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import myq.sdk.common.misc.logException

class IsoDateFormatter {
    /**
     * parseFallback relies on this declaration order, stepping to ordinal - 1 after each failed
     * attempt.
     */
    enum class DateFormatPattern(val formatPattern: String) {
        None(""),
        Base("yyyy-MM-dd'T'HH:mm:ss"),
        WithX("yyyy-MM-dd'T'HH:mm:ssX"),
        WithZZZZZ("yyyy-MM-dd'T'HH:mm:ssZZZZZ"),
        WithZ("yyyy-MM-dd'T'HH:mm:ss'Z'"),
        WithMillisDotSeparator("yyyy-MM-dd'T'HH:mm:ss.SSS"),
        WithMillisColonSeparator("yyyy-MM-dd'T'HH:mm:ss:SSS"),
        WithMillisDotSeparatorAndX("yyyy-MM-dd'T'HH:mm:ss.SSSX"),
        WithMillisColonSeparatorAndX("yyyy-MM-dd'T'HH:mm:ss:SSSX"),
        WithMillisDotSeparatorAndZZZZZ("yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"),
        WithMillisColonSeparatorAndZZZZZ("yyyy-MM-dd'T'HH:mm:ss:SSSZZZZZ"),
        WithMillisDotSeparatorAndZ("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"),
        WithMillisColonSeparatorAndZ("yyyy-MM-dd'T'HH:mm:ss:SSS'Z'")
    }

    /**
     * Any exception, such as one from a bad pattern, is logged and yields an empty string instead
     * of being thrown.
     */
    fun format2(
        date: Date,
        method: DateFormatPattern = DateFormatPattern.WithMillisDotSeparatorAndZ
    ): String {
        try {
            // None carries no pattern of its own, so it formats the same as Base.
            val formatPattern =
                method.formatPattern.ifEmpty { DateFormatPattern.Base.formatPattern }
            val sdf = SimpleDateFormat(formatPattern, Locale.US)
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            return sdf.format(date)
        } catch (e: Exception) {
            e.logException()
        }
        return ""
    }

    /**
     * method records the pattern that parsed the text, or None with a null date when every attempt
     * failed.
     */
    data class Result(val date: Date? = null, val method: DateFormatPattern)

    /**
     * Starting at the last entry (ordinal 12) allows up to all 13 patterns, fullest first;
     * SimpleDateFormat.parse can stop before the end of the text, so trying shorter patterns first
     * could drop milliseconds or offsets.
     */
    fun parse(date: String): Result {
        return parseFallback(date, DateFormatPattern.WithMillisColonSeparatorAndZ)
    }

    /**
     * Tries the given pattern and, on failure, each pattern declared before it, down to None.
     */
    fun parseFallback(
        date: String,
        method: DateFormatPattern = DateFormatPattern.WithMillisColonSeparatorAndZ
    ): Result {
        return try {
            val sdf = SimpleDateFormat(method.formatPattern, Locale.US)
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            Result(sdf.parse(date), method)
        } catch (e: Exception) {
            if (method == DateFormatPattern.None) {
                Result(null, DateFormatPattern.None)
            } else {
                // None is ordinal 0 and is handled above, so this index never goes below zero.
                val nextMethodIndex = method.ordinal - 1
                val nextMethod = DateFormatPattern.values()[nextMethodIndex]
                parseFallback(date, nextMethod)
            }
        }
    }
}
