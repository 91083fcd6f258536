/*
 * Turns one schedule JSON object into a Schedule. Gson fills the matching fields first, then
 * parseSchedule overwrites selected fields and appends time windows and day flags read from named
 * keys. deserialize only unwraps the element as an object and delegates. The logger is used only
 * to record a JsonParseException, after which the partly filled schedule is still returned.
 */
package com.veldetro.network.framework.network.retrofit.deserializer

import com.veldetro.network.framework.NetworkLogger
import com.veldetro.network.framework.model.ruleservice.Schedule
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import java.lang.reflect.Type

class ScheduleDeserializer(private val logger: NetworkLogger) : JsonDeserializer<Schedule> {
    /**
     * A plain Gson with no adapters registered, so the fromJson call below maps fields directly
     * instead of re-entering this deserializer.
     */
    private val gson: Gson = Gson()

    private fun parseSchedule(jsonObject: JsonObject): Schedule {
        val schedule = gson.fromJson(jsonObject, Schedule::class.java)
        // Day flags are reset before the schedules loop sets individual days to true, so only the
        // listed days end up marked.
        schedule.fillDayFlags(false)

        try {
            schedule.label = jsonObject.get("id").asString
            schedule.notes = jsonObject.get("name")?.asString ?: ""
            schedule.isEnabled = jsonObject.get("is_enabled").asBoolean
            schedule.timeZone = jsonObject.get("timezone")?.asString ?: ""

            // Entries are matched case-insensitively, so "EMAIL" also sets isHoliday, and
            // unrecognized types set nothing.
            val notificationTypes = jsonObject.getAsJsonArray("notification_types")
            for (i in 0 until notificationTypes.size()) {
                val notificationType = notificationTypes[i]?.asString ?: ""
                if (notificationType.equals("email", ignoreCase = true)) {
                    schedule.isHoliday = true
                } else if (notificationType.equals("push_notification", ignoreCase = true)) {
                    schedule.isRepeating = true
                }
            }

            val deviceStates = jsonObject.getAsJsonArray("device_states")
            for (i in 0 until deviceStates.size()) {
                val scheduledDoorState = deviceStates[i].asJsonObject
                // Each device_states entry becomes one window, with its serial_number stored in
                // startTime and its state stored in label.
                val tw = Schedule.TimeWindow().apply {
                    startTime = scheduledDoorState.get("serial_number").asString
                    label = scheduledDoorState.get("state").asString
                }
                schedule.windows.add(tw)
            }

            val schedules = jsonObject.getAsJsonArray("schedules")
            for (i in 0 until schedules.size()) {
                val schedulesObject = schedules[i].asJsonObject

                val startTime = schedulesObject.get("start_time").asString
                // Overwritten on every entry, so the last start_time in the array decides
                // sortOrder.
                schedule.sortOrder = ScheduleUtils.parseTimeToSeconds(startTime)

                val dayName = schedulesObject.get("day").asString
                val dayIndex = ScheduleUtils.dayIndex(dayName)
                // Unknown day names yield a negative index and are skipped
                if (dayIndex > -1) {
                    schedule.dayFlags[dayIndex] = true
                }
            }
            // Computed after all entries are flagged, so the summary reflects every day in the
            // schedules array.
            schedule.summaryText = Schedule.summarizeDays(schedule.dayFlags)
        } catch (e: JsonParseException) {
            logger.logInfo(javaClass.canonicalName, "Parsing error $e")
        }

        return schedule
    }

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): Schedule {
        return parseSchedule(json.asJsonObject)
    }
}
