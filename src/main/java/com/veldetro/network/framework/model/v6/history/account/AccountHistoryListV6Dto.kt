/*
 * Describes account history as Gson reads it: a continuation token string plus a list of entries,
 * each naming who acted and what happened. Every field is nullable and defaults to null, so absent
 * JSON keys stay null rather than empty, and callers must check each one before use.
 */
package com.veldetro.network.framework.model.v6.history.account

import com.google.gson.annotations.SerializedName

/**
 * Unlike the general DTOs, a missing list here stays null rather than becoming empty.
 */
data class AccountHistoryListV6Dto(
    @SerializedName("continuation_token")
    val continuationToken: String? = null,
    @SerializedName("account_history")
    val accountHistory: List<AccountHistory>? = null
) {
    /**
     * One history entry; the timestamp and event type stay raw strings, with no parsing or
     * validation here.
     */
    data class AccountHistory(
        @SerializedName("id")
        val id: String? = null,
        @SerializedName("event_timestamp")
        val eventTimestamp: String? = null,
        @SerializedName("event_type")
        val eventType: String? = null,
        @SerializedName("event_by")
        val eventBy: EventBy? = null,
        @SerializedName("event")
        val event: Event? = null
    ) {
        /**
         * Who performed the event; partnerId is the only numeric field and stays null when the key
         * is absent.
         */
        data class EventBy(
            @SerializedName("name")
            val name: String? = null,
            @SerializedName("user_id")
            val userId: String? = null,
            @SerializedName("source")
            val source: String? = null,
            @SerializedName("partner_id")
            val partnerId: Int? = null,
            @SerializedName("partner_name")
            val partnerName: String? = null
        )

        /**
         * Schedule, invitation and account-user fields sit side by side; nothing in this class
         * ties which group is filled to eventType.
         */
        data class Event(
            @SerializedName("schedule_id")
            val scheduleId: String? = null,
            @SerializedName("schedule_name")
            val scheduleName: String? = null,
            @SerializedName("schedule_event")
            val scheduleEvent: String? = null,
            @SerializedName("invitation_id")
            val invitationId: String? = null,
            @SerializedName("invitee_name")
            val inviteeName: String? = null,
            @SerializedName("invitation_event")
            val invitationEvent: String? = null,
            @SerializedName("account_user_id")
            val accountUserId: String? = null,
            @SerializedName("account_user_name")
            val accountUserName: String? = null,
            @SerializedName("account_event")
            val accountEvent: String? = null
        )
    }
}
