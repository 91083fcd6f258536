/*
 * Builds a Rule by hand from an alert-rule JSON object instead of mapping it reflectively.
 * Required keys are read first. Optional event lists, notification types and a details block then
 * set boolean flags, a delay count and a schedule, with ScheduleUtils converting times and day
 * names. Any exception stops parsing and is logged, and the partly filled Rule is still returned.
 */
package com.veldetro.network.framework.network.retrofit.deserializer

import com.veldetro.network.framework.NetworkLogger
import com.veldetro.network.framework.model.ruleservice.Rule
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.lang.reflect.Type

class AlertRuleDeserializer(private val logger: NetworkLogger) : com.google.gson.JsonDeserializer<Rule> {

    override fun deserialize(json: JsonElement, typeOfT: Type, context: com.google.gson.JsonDeserializationContext): Rule {
        return parseRule(json.asJsonObject)
    }

    private fun parseRule(jsonObject: JsonObject): Rule {
        val rule = Rule()

        try {
            // Called before the schedule loop, which only ever sets dayFlags entries to true.
            rule.fillDayFlags(false)
            // id, display_name and is_enabled are read without has() checks, so a missing key
            // throws here and the catch below returns a Rule with little set.
            rule.target = jsonObject["id"].asString
            rule.name = jsonObject["display_name"].asString
            rule.isVisible = jsonObject["is_enabled"].asBoolean
            if (jsonObject.has("linked_alertId")) {
                rule.deviceId = jsonObject["linked_alertId"].asString
            }
            if (jsonObject.has("notification_events")) {
                val eventArray = jsonObject.getAsJsonArray("notification_events")

                val length = eventArray.size()
                for (i in 0 until length) {
                    val eventType = eventArray.get(i).asString
                    // Matches ignore case, and each flag is only ever set to true, so repeated or
                    // unknown event strings change nothing.
                    if (eventType.equals("open", true)
                        || eventType.equals("on", true)
                        || eventType.equals("unlocked", true))
                    {
                        rule.isShared = true
                    }
                    if (eventType.equals("closed", true)
                        || eventType.equals("off", true)
                        || eventType.equals("locked", true)
                    ) {
                        rule.isPending = true
                    }
                    if (eventType.equals("stopped", true)) {
                        rule.isTriggered = true
                    }
                    if (eventType.equals("motion_detected", true)) {
                        rule.isActive = true
                    }
                    if (eventType.equals("key_delivery", true)
                    ) {
                        rule.isOverriddenFlag = true
                    }
                    if (eventType.equals("person_detected", true)) {
                        rule.personDetected = true
                    }
                }
            }
            if (jsonObject.has("notification_types")) {
                val eventArray = jsonObject.getAsJsonArray("notification_types")
                val length = eventArray.size()
                for (i in 0 until length) {
                    val eventType = eventArray.get(i).asString
                    if (eventType.equals("push_notification", true)) {
                        rule.isNotifyWhenClosed = true
                    }
                    if (eventType.equals("Email", true)) {
                        rule.isNotifyWhenOpened = true
                    }
                }
            }
            if (jsonObject.has("details")) {
                val details = jsonObject.getAsJsonObject("details")
                // Both keys are required once details exists; a missing one aborts parsing before
                // the schedule is read.
                rule.retryCount = details["notification_delay_minutes"].asInt
                rule.summary = details["device_serial_number"].asString
                if (details.has("schedule")) {
                    val eventArray = details.getAsJsonArray("schedule")
                    val length = eventArray.size()
                    for (i in 0 until length) {
                        val jsonObj = eventArray.get(i).asJsonObject
                        val timeFromString = jsonObj["start_time"].asString
                        val timeToString = jsonObj["end_time"].asString
                        val day = jsonObj["day"].asString
                        // Start and end times are overwritten on every entry, so only the last
                        // entry's times survive, while each entry adds its own day; "08:30" gives
                        // 8*3600 + 30*60 = 30600.
                        rule.startTime = ScheduleUtils.parseTimeToSeconds(timeFromString)
                        rule.endTime = ScheduleUtils.parseTimeToSeconds(timeToString)
                        val dayIndex = ScheduleUtils.dayIndex(day)
                        // dayIndex returns -1 for names outside Monday to Sunday, so such entries
                        // set no day.
                        if (dayIndex > -1) {
                            rule.dayFlags[dayIndex] = true
                        }
                    }
                }
            }
            // 86340 is what parseTimeToSeconds gives for "23:59" (23*3600 + 59*60), so isScheduled
            // is true only for a 00:00 to 23:59 window on which allDaysSelected() also holds.
            rule.isScheduled = (rule.startTime == 0
                    && rule.endTime == 86340
                    && rule.allDaysSelected())
        } catch (e: Exception) {
            // Catches every exception type, including missing keys and wrong JSON types, so a
            // malformed rule is logged instead of propagating to Gson.
            logger.logInfo(
                AlertRuleDeserializer::class.java.canonicalName ?: "",
                "Parsing error $e"
            )
        }

        return rule
    }
}
