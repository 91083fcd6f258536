/*
 * Describes the invitation request body that Gson turns into JSON. The caller passes name, email,
 * role and an optional list of CreateAccessSchedule values to the constructor, and Gson reads the
 * private fields by reflection under the annotated keys. The fields have no getters, so outside
 * serialization they show only through equals, hashCode and toString, which work by value over
 * every field. Schedules here carry no id key, unlike the schedules in the reply.
 */
package com.veldetro.network.framework.model.v6.accountinvitations

import com.google.gson.annotations.SerializedName

/**
 * Every parameter may be null. With Gson's default settings a null field is left out of the JSON
 * rather than written as null, so passing null for accessSchedules omits that key.
 */
class CreateAccountInvitationV6Dto(
    @SerializedName("name") private val name: String?,
    @SerializedName("email") private val email: String?,
    @SerializedName("role") private val role: String?,
    @SerializedName("access_schedules") private val accessSchedules: List<CreateAccessSchedule>?
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CreateAccountInvitationV6Dto) return false

        // Compares all four fields. accessSchedules uses List equality, so the result depends on
        // CreateAccessSchedule.equals and on element order.
        if (name != other.name) return false
        if (email != other.email) return false
        if (role != other.role) return false
        if (accessSchedules != other.accessSchedules) return false

        return true
    }

    override fun hashCode(): Int {
        // Example: with all four fields null, every step adds 0 and the result is 0. That is the
        // same hash as any other all-null instance, which also compares equal.
        var result = name?.hashCode() ?: 0
        result = 31 * result + (email?.hashCode() ?: 0)
        result = 31 * result + (role?.hashCode() ?: 0)
        result = 31 * result + (accessSchedules?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "CreateAccountInvitationV6Dto(name=$name, email=$email, role=$role, accessSchedules=$accessSchedules)"
    }

    /**
     * One schedule to send. Values pass through as strings with no check on dates, times or the
     * recurring fields, so their format is whatever the caller builds.
     */
    class CreateAccessSchedule(
        @SerializedName("schedule_type") private val scheduleType: String?,
        @SerializedName("start_date") private val startDate: String?,
        @SerializedName("end_date") private val endDate: String?,
        @SerializedName("timezone") private val timezone: String?,
        @SerializedName("recurring_type") private val recurringType: String?,
        @SerializedName("recurring_value") private val recurringValue: String?,
        @SerializedName("recurring_start_time") private val recurringStartTime: String?,
        @SerializedName("recurring_end_time") private val recurringEndTime: String?,
        @SerializedName("allowed_devices") private val allowedDevices: List<String>?
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is CreateAccessSchedule) return false

            if (scheduleType != other.scheduleType) return false
            if (startDate != other.startDate) return false
            if (endDate != other.endDate) return false
            if (timezone != other.timezone) return false
            if (recurringType != other.recurringType) return false
            if (recurringValue != other.recurringValue) return false
            if (recurringStartTime != other.recurringStartTime) return false
            if (recurringEndTime != other.recurringEndTime) return false
            if (allowedDevices != other.allowedDevices) return false

            return true
        }

        override fun hashCode(): Int {
            var result = scheduleType?.hashCode() ?: 0
            result = 31 * result + (startDate?.hashCode() ?: 0)
            result = 31 * result + (endDate?.hashCode() ?: 0)
            result = 31 * result + (timezone?.hashCode() ?: 0)
            result = 31 * result + (recurringType?.hashCode() ?: 0)
            result = 31 * result + (recurringValue?.hashCode() ?: 0)
            result = 31 * result + (recurringStartTime?.hashCode() ?: 0)
            result = 31 * result + (recurringEndTime?.hashCode() ?: 0)
            result = 31 * result + (allowedDevices?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "AccessSchedule(scheduleType=$scheduleType, startDate=$startDate, endDate=$endDate, timezone=$timezone, recurringType=$recurringType, recurringValue=$recurringValue, recurringStartTime=$recurringStartTime, recurringEndTime=$recurringEndTime, allowedDevices=$allowedDevices)"
        }
    }
}
