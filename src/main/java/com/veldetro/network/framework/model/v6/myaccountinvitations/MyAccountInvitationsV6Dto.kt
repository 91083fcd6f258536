/*
 * Gson model of a response listing a user's account invitations, each naming the inviting account,
 * the offered role, the inviter's name, an expiry and zero or more access schedules. Every
 * property has a null default, so the class gets a no-arg constructor and keys missing from the
 * JSON stay null.
 */
package com.veldetro.network.framework.model.v6.myaccountinvitations

import com.google.gson.annotations.SerializedName

/**
 * A missing my_account_invitations key leaves the list null, not empty, so callers must handle
 * both.
 */
data class MyAccountInvitationsV6Dto(
    @SerializedName("my_account_invitations")
    var myAccountInvitations: List<MyAccountInvitation>? = null
) {
    /**
     * The dates and the role arrive as raw strings; nothing here parses or checks them.
     */
    data class MyAccountInvitation(
        @SerializedName("id")
        var id: String? = null,
        @SerializedName("account_id")
        var accountId: String? = null,
        @SerializedName("account_name")
        var accountName: String? = null,
        @SerializedName("role")
        var role: String? = null,
        @SerializedName("inviter_first_name")
        var inviterFirstName: String? = null,
        @SerializedName("inviter_last_name")
        var inviterLastName: String? = null,
        @SerializedName("expiration_date")
        var expirationDate: String? = null,
        @SerializedName("access_schedules")
        var accessSchedules: List<AccessSchedule>? = null
    ) {
        /**
         * Recurrence type, value and start and end times are kept as unparsed text, and
         * allowedDevices may be null or empty.
         */
        data class AccessSchedule(
            @SerializedName("id")
            var id: String? = null,
            @SerializedName("schedule_type")
            var scheduleType: String? = null,
            @SerializedName("start_date")
            var startDate: String? = null,
            @SerializedName("end_date")
            var endDate: String? = null,
            @SerializedName("timezone")
            var timezone: String? = null,
            @SerializedName("recurring_type")
            var recurringType: String? = null,
            @SerializedName("recurring_value")
            var recurringValue: String? = null,
            @SerializedName("recurring_start_time")
            var recurringStartTime: String? = null,
            @SerializedName("recurring_end_time")
            var recurringEndTime: String? = null,
            @SerializedName("allowed_devices")
            var allowedDevices: List<String>? = null
        )
    }
}
