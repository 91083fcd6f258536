/*
 * Holds one invitation access schedule as a Gson model, mapping each snake_case JSON key to a
 * nullable property so that a missing key becomes null. Its fields match the guest schedule model
 * one for one. Only the type and the toString label differ, so one cannot be passed where the
 * other is expected.
 */
package com.veldetro.network.framework.model.v6.accountinvitation_schedules

import com.google.gson.annotations.SerializedName

/**
 * There are no defaults, so Kotlin callers must supply all nine arguments, passing null for the
 * parts they do not use.
 */
data class AccountInvitationSchedules(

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
     * Overrides the generated toString with a fixed label taken from this literal rather than from
     * the class name.
     */
    override fun toString(): String =
        "UpdateAccountInvitationScheduleV6Dto(scheduleType=$scheduleType, startDate=$startDate, endDate=$endDate" +
            ", timezone=$timezone, recurringType=$recurringType, recurringValue=$recurringValue" +
            ", recurringStartTime=$recurringStartTime, recurringEndTime=$recurringEndTime" +
            ", allowedDevices=$allowedDevices)"
}
