/*
 * Describes for Gson the JSON of a device history response: an optional continuation token string
 * and a list of entries, each with who caused it (EventBy) and what happened (Event). Every
 * property is nullable and defaults to null, so JSON keys that are absent stay null instead of
 * failing the parse.
 */
package com.veldetro.network.framework.model.v6.history.device

import com.google.gson.annotations.SerializedName

/**
 * Device history list v6 DTO.
 */
data class DeviceHistoryListV6Dto(

    @SerializedName("continuation_token")
    val continuationToken: String? = null,

    @field:SerializedName("device_history")
    val deviceHistory: List<DeviceHistory>? = null
){

    /**
     * One history entry; the timestamp and the type are kept as raw strings, and nothing here
     * parses or checks their format.
     */
    data class DeviceHistory(
        @field:SerializedName("id")
        val id: String? = null,

        @field:SerializedName("event_timestamp")
        val eventTimestamp: String? = null,

        @field:SerializedName("event_type")
        val eventType: String? = null,

        @field:SerializedName("event_by")
        val eventBy: EventBy? = null,

        @field:SerializedName("event")
        val event: Event? = null
    ) {

        /**
         * The actor behind an entry; partnerId is the only Int here, so a non-integer JSON value
         * for it makes Gson fail rather than give null.
         */
        data class EventBy(
            @field:SerializedName("name")
            val name: String? = null,

            @field:SerializedName("user_id")
            val userId: String? = null,

            @field:SerializedName("source")
            val source: String? = null,

            @field:SerializedName("partner_id")
            val partnerId: Int? = null,

            @field:SerializedName("partner_name")
            val partnerName: String? = null
        )

        /**
         * Device fields and schedule fields sit side by side; the JSON decides which ones are
         * filled, and the rest stay null.
         */
        data class Event(
            @field:SerializedName("device_serial_number")
            val deviceSerialNumber: String? = null,

            @field:SerializedName("device_name")
            val deviceName: String? = null,

            @field:SerializedName("device_type")
            val deviceType: String? = null,

            @field:SerializedName("device_event")
            val deviceEvent: String? = null,

            @field:SerializedName("schedule_id")
            val scheduleId: String? = null,

            @field:SerializedName("schedule_name")
            val scheduleName: String? = null,

            @field:SerializedName("schedule_event")
            val scheduleEvent: String? = null
        )
    }
}
