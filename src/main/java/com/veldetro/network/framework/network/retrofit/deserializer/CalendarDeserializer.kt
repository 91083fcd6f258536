/*
 * Converts Calendar values to and from JSON strings. Reading is delegated to
 * DateHelper.parseCalendar with the shared logger, while writing formats the calendar's time as a
 * timestamp with no zone or fractional seconds.
 */
package com.veldetro.network.framework.network.retrofit.deserializer

import com.veldetro.network.framework.NetworkLogger
import com.veldetro.network.framework.helpers.DateHelper
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class CalendarDeserializer(private val logger: NetworkLogger):
    com.google.gson.JsonDeserializer<Calendar>,
    com.google.gson.JsonSerializer<Calendar> {

    companion object {

        /**
         * One formatter is shared by every instance, and SimpleDateFormat keeps mutable state, so
         * formatCalendar locks on it for each call.
         */
        private val CALENDAR_FORMAT = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
    }

    private fun formatCalendar(calendar: Calendar): String {
        return synchronized(CALENDAR_FORMAT) { CALENDAR_FORMAT.format(calendar.time) }
    }

    override fun deserialize(jsonElement: JsonElement, typeOF: Type, context: com.google.gson.JsonDeserializationContext): Calendar {
        return DateHelper.parseCalendar(jsonElement.asString, logger)
    }

    override fun serialize(src: Calendar, typeOfSrc: Type, context: com.google.gson.JsonSerializationContext): JsonElement {
        return JsonPrimitive(formatCalendar(src))
    }

}
