/*
 * Maps a camera event reflectively with its own Gson that carries only the given Calendar adapter,
 * then derives eventSubtype from the event type or from the JSON's device_type.
 */
package com.veldetro.network.framework.network.retrofit.deserializer

import com.veldetro.network.framework.model.eventservice.CameraEvent
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type
import java.util.Calendar
import java.util.Locale

class EventDeserializer(calendarDeserializer: CalendarDeserializer) : JsonDeserializer<CameraEvent> {


    /**
     * This Gson has no CameraEvent adapter, so fromJson maps fields by reflection and does not
     * re-enter this deserializer.
     */
    private val gson: Gson = GsonBuilder().registerTypeAdapter(
        Calendar::class.java, calendarDeserializer)
        .create()

    override fun deserialize(
        json: JsonElement, typeOfT: Type,
        context: JsonDeserializationContext
    ): CameraEvent {
        val event = gson.fromJson<CameraEvent>(json, typeOfT)
        // Camera state changes take precedence; scene events and events without device_type keep
        // the eventSubtype Gson mapped.
        if (event.isCameraStateChange) {
            event.eventSubtype = event.eventType
        }  else if (!event.isSceneEvent && json.asJsonObject.has("device_type")) {
            val deviceType = json.asJsonObject["device_type"].asString.lowercase(Locale.US)
            event.eventSubtype = deviceType
        }

        return event
    }
}
