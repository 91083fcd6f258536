/*
 * Parses a JSON string into a Date by trying a fixed list of patterns in order and returning the
 * first that parses, or throwing JsonParseException when none does.
 */
package com.veldetro.network.framework.network.retrofit.deserializer

import com.google.gson.JsonElement
import java.lang.reflect.Type
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class DateDeserializer : com.google.gson.JsonDeserializer<Date> {

    companion object {
        private val DATE_FORMATS = arrayOf(
            "yyyy-MM-dd'T'HH:mm:ss.SSSSSSS'Z'",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd"
        )
    }

    override fun deserialize(
        jsonElement: JsonElement, typeOF: Type,
        context: com.google.gson.JsonDeserializationContext
    ): Date {
        // SimpleDateFormat reads the whole digit run after the dot as milliseconds, so digits past
        // the third before a trailing Z are dropped: ".1234567Z" becomes ".123Z", which is read as
        // 123 ms rather than 1234567.
        val text = jsonElement.asString.replace(Regex("(\\.\\d{3})\\d+Z$"), "\$1Z")
        DATE_FORMATS.forEach {
            try {
                val format = SimpleDateFormat(it, Locale.US)
                // Only the pattern with a literal Z is read as UTC; the others use the default
                // time zone.
                if (it.endsWith("'Z'")) format.timeZone = TimeZone.getTimeZone("UTC")
                return format.parse(text)
            }  catch (e: ParseException) {
                // deliberately ignored
            }
        }
        throw com.google.gson.JsonParseException("Unparseable date: \"" + jsonElement.asString
                + "\". Supported formats: \n" + DATE_FORMATS.contentToString())
    }

}
