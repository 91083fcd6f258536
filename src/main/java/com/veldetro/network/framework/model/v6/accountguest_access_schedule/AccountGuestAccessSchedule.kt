/*
 * Holds one guest access schedule as a Gson model. Each @SerializedName maps a snake_case JSON key
 * to a nullable Kotlin property, so a key missing from the JSON becomes null. The fields fall into
 * three groups: a date range with its timezone, a recurring pattern with its daily start and end
 * times, and a list of allowed device ids.
 */
package com.veldetro.network.framework.model.v6.accountguest_access_schedule

import com.google.gson.annotations.SerializedName

/**
 * No parameter has a default, so Kotlin callers must pass all nine values and write null
 * explicitly for the ones they do not use.
 */
data class AccountGuestAccessSchedule(

    @SerializedName("schedule_type")
    val scheduleType: String?,

    @SerializedName("start_date")
    val startDate: String?,

    @SerializedName("end_date")
    val endDate: String?,

    @SerializedName("timezone")
    val timezone: String?,

    @SerializedName("recurring_type")
    val recurringType: String?,

    @SerializedName("recurring_value")
    val recurringValue: String?,

    @SerializedName("recurring_start_time")
    val recurringStartTime: String?,

    @SerializedName("recurring_end_time")
    val recurringEndTime: String?,

    @SerializedName("allowed_devices")
    val allowedDevices: List<String>?

) {
    /**
     * Replaces the generated toString. The label printed is the literal in this template, not the
     * class name, so anyone searching logs must look for that label.
     */
    override fun toString(): String =
        "UpdateAccountGuestAccessScheduleV6Dto(scheduleType=$scheduleType, startDate=$startDate, endDate=$endDate" +
            ", timezone=$timezone, recurringType=$recurringType, recurringValue=$recurringValue" +
            ", recurringStartTime=$recurringStartTime, recurringEndTime=$recurringEndTime" +
            ", allowedDevices=$allowedDevices)"
}
