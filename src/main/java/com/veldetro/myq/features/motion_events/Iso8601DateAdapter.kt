/*
 * Converts java.util.Date to and from ISO 8601 strings for Gson using the SDK's ISO8601DateFormat,
 * and maps JSON null to a null Date and back.
 */
package com.veldetro.myq.features.motion_events

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.google.gson.stream.JsonWriter
import com.renriza.mobilesdk.ISO8601DateFormat
import java.util.Date

class Iso8601DateAdapter : TypeAdapter<Date>() {
    override fun read(`in`: JsonReader): Date? {
        if (`in`.peek() == JsonToken.NULL) {
            // nextNull must consume the null token so the reader moves past it.
            `in`.nextNull()
            return null
        }

        return ISO8601DateFormat.parse(`in`.nextString())
    }

    override fun write(out: JsonWriter, value: Date?) {
        if (value == null) {
            out.nullValue()
            return
        }

        out.value(ISO8601DateFormat.format(value))
    }
}
