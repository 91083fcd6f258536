/*
 * Holds the parsed JSON reply for an account invitation. Gson fills each nullable field from its
 * annotated key, including a list of nested AccessSchedule objects. Callers read the values
 * through public getters whose setters are private. Any key absent from the JSON leaves its field
 * null. Both classes compare, hash and print by value over every field, so two replies parsed from
 * the same JSON are equal and can serve as map keys or test expectations.
 */
package com.veldetro.network.framework.model.v6.accountinvitations

import com.google.gson.annotations.SerializedName

class CreateAccountInvitationResponseV6Dto {

    /**
     * The private setters block writes from Kotlin code outside the class, but Gson writes the
     * backing fields by reflection and still fills them. Nothing in this class assigns them, so
     * after parsing the object is read-only to callers.
     */
    @SerializedName("id") var id: String? = null
        private set
    @SerializedName("account_id") var accountId: String? = null
        private set
    @SerializedName("account_name") var accountName: String? = null
        private set
    @SerializedName("inviter_first_name") var inviterFirstName: String? = null
        private set
    @SerializedName("inviter_last_name") var inviterLastName: String? = null
        private set
    @SerializedName("inviter_email") var inviterEmail: String? = null
        private set
    @SerializedName("name") var name: String? = null
        private set
    @SerializedName("email") var email: String? = null
        private set
    @SerializedName("role") var role: String? = null
        private set
    /**
     * Kept as the raw string from the JSON. No date parsing or format check happens here, so an
     * unexpected format only surfaces where a caller parses it.
     */
    @SerializedName("expiration_date") var expirationDate: String? = null
        private set
    /**
     * Null when the key is missing and an empty list when the JSON array is empty. List equality
     * compares elements in order through AccessSchedule.equals, so the same schedules in another
     * order make two replies unequal.
     */
    @SerializedName("access_schedules") var accessSchedules: List<AccessSchedule>? = null
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CreateAccountInvitationResponseV6Dto) return false

        // Checks the fields in declaration order and returns at the first difference. Every field
        // takes part, and two nulls count as equal.
        if (id != other.id) return false
        if (accountId != other.accountId) return false
        if (accountName != other.accountName) return false
        if (inviterFirstName != other.inviterFirstName) return false
        if (inviterLastName != other.inviterLastName) return false
        if (inviterEmail != other.inviterEmail) return false
        if (name != other.name) return false
        if (email != other.email) return false
        if (role != other.role) return false
        if (expirationDate != other.expirationDate) return false
        if (accessSchedules != other.accessSchedules) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds the fields in the same order as equals, multiplying by 31 at each step and adding
        // 0 for a null field, so objects that are equal always get equal hashes. Int overflow
        // simply wraps.
        var result = id?.hashCode() ?: 0
        result = 31 * result + (accountId?.hashCode() ?: 0)
        result = 31 * result + (accountName?.hashCode() ?: 0)
        result = 31 * result + (inviterFirstName?.hashCode() ?: 0)
        result = 31 * result + (inviterLastName?.hashCode() ?: 0)
        result = 31 * result + (inviterEmail?.hashCode() ?: 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (email?.hashCode() ?: 0)
        result = 31 * result + (role?.hashCode() ?: 0)
        result = 31 * result + (expirationDate?.hashCode() ?: 0)
        result = 31 * result + (accessSchedules?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "CreateAccountInvitationResponseV6Dto(id=$id, accountId=$accountId, accountName=$accountName, inviterFirstName=$inviterFirstName, inviterLastName=$inviterLastName, inviterEmail=$inviterEmail, name=$name, email=$email, role=$role, expirationDate=$expirationDate, accessSchedules=$accessSchedules)"
    }

    /**
     * One access window from the reply. The schedule type, dates, timezone and recurring values
     * stay strings exactly as sent, and any key missing from the JSON stays null.
     */
    class AccessSchedule {

        @SerializedName("id") var id: String? = null
            private set
        @SerializedName("schedule_type") var scheduleType: String? = null
            private set
        @SerializedName("start_date") var startDate: String? = null
            private set
        @SerializedName("end_date") var endDate: String? = null
            private set
        @SerializedName("timezone") var timezone: String? = null
            private set
        @SerializedName("recurring_type") var recurringType: String? = null
            private set
        @SerializedName("recurring_value") var recurringValue: String? = null
            private set
        @SerializedName("recurring_start_time") var recurringStartTime: String? = null
            private set
        @SerializedName("recurring_end_time") var recurringEndTime: String? = null
            private set
        /**
         * Order counts in equals, so the same entries listed in a different order make two
         * schedules unequal.
         */
        @SerializedName("allowed_devices") var allowedDevices: List<String>? = null
            private set

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is AccessSchedule) return false

            if (id != other.id) return false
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
            var result = id?.hashCode() ?: 0
            result = 31 * result + (scheduleType?.hashCode() ?: 0)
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
            return "AccessSchedule(id=$id, scheduleType=$scheduleType, startDate=$startDate, endDate=$endDate, timezone=$timezone, recurringType=$recurringType, recurringValue=$recurringValue, recurringStartTime=$recurringStartTime, recurringEndTime=$recurringEndTime, allowedDevices=$allowedDevices)"
        }
    }
}
