/*
 * Models a list of pending account invitations for Gson, with each invitation and its access
 * schedules nested as inner data classes. Every property is nullable with a null default, so
 * absent JSON keys stay null. An empty JSON object therefore parses to an instance whose list is
 * null rather than empty. Dates such as expirationDate are held as raw strings, so no format is
 * checked here.
 */
package com.veldetro.network.framework.model.v6.accountinvitations

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor.
 */
data class AccountInvitations(

    @SerializedName("account_invitations")
    val accountInvitations: List<AccountInvitation>? = null

) {
    /**
     * Replaces the generated toString, labelling the output with this literal instead of the class
     * name.
     */
    override fun toString(): String = "AccountInvitationsV6Dto(accountInvitations=$accountInvitations)"

    /**
     * An invitation carries the target account (accountId, accountName) and the inviter's name and
     * email. These are kept separate from the invitee's own name, email and role.
     */
    data class AccountInvitation(

        @SerializedName("id")
        val id: String? = null,

        @SerializedName("account_id")
        val accountId: String? = null,

        @SerializedName("account_name")
        val accountName: String? = null,

        @SerializedName("inviter_first_name")
        val inviterFirstName: String? = null,

        @SerializedName("inviter_last_name")
        val inviterLastName: String? = null,

        @SerializedName("inviter_email")
        val inviterEmail: String? = null,

        @SerializedName("name")
        val name: String? = null,

        @SerializedName("email")
        val email: String? = null,

        @SerializedName("role")
        val role: String? = null,

        @SerializedName("expiration_date")
        val expirationDate: String? = null,

        @SerializedName("access_schedules")
        val accessSchedules: List<AccessSchedule>? = null
    ) {
        /**
         * Matches the guest AccessSchedule field for field, including the server id, but is a
         * distinct type. Converting between the two requires copying each field explicitly.
         */
        data class AccessSchedule(

            @SerializedName("id")
            val id: String? = null,

            @SerializedName("schedule_type")
            val scheduleType: String? = null,

            @SerializedName("start_date")
            val startDate: String? = null,

            @SerializedName("end_date")
            val endDate: String? = null,

            @SerializedName("timezone")
            val timezone: String? = null,

            @SerializedName("recurring_type")
            val recurringType: String? = null,

            @SerializedName("recurring_value")
            val recurringValue: String? = null,

            @SerializedName("recurring_start_time")
            val recurringStartTime: String? = null,

            @SerializedName("recurring_end_time")
            val recurringEndTime: String? = null,

            @SerializedName("allowed_devices")
            val allowedDevices: List<String>? = null

            )
    }
}
