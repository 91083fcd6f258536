/*
 * Models a guest list response for Gson. The top object holds a list of guests, and each guest
 * holds a list of access schedules, each level being a nested data class. Every property is
 * nullable and defaults to null, so any key missing from the JSON stays null. Callers must
 * therefore null-check every level, including the lists themselves.
 */
package com.veldetro.network.framework.model.v6.accountguests

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor, and
 * AccountGuests() builds an instance whose list is null.
 */
data class AccountGuests(

    @SerializedName("account_users")
    val accountUsers: List<AccountGuest>? = null

) {
    /**
     * Prints the account_users list under the name accountGuests, with a fixed label in place of
     * the class name.
     */
    override fun toString(): String = "AccountGuestsV6Dto(accountGuests=$accountUsers)"

    /**
     * Represents one account user. Role and createdDate stay raw strings, so any parsing or
     * comparison of them is left to callers.
     */
    data class AccountGuest(

        @SerializedName("id")
        val id: String? = null,

        @SerializedName("user_id")
        val userId: String? = null,

        @SerializedName("first_name")
        val firstName: String? = null,

        @SerializedName("last_name")
        val lastName: String? = null,

        @SerializedName("email")
        val email: String? = null,

        @SerializedName("created_date")
        val createdDate: String? = null,

        @SerializedName("role")
        val role: String? = null,

        @SerializedName("access_schedules")
        val accessSchedules: List<AccessSchedule>? = null
    ) {
        /**
         * Has the same fields as the standalone guest schedule model, plus the server-side id that
         * the standalone model lacks.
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
