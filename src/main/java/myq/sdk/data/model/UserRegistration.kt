/*
 * Holds the values collected to create a user account as an immutable value object, with a nested
 * address and country. Each of the three classes has hand-written equals, hashCode and toString
 * that compare and print every constructor property. Every property has a default, so an empty
 * instance can be built with no arguments and filled in through named arguments. The derived time
 * zone property runs timeZoneId through SortedMapAdapter.stripDstSuffix on each read instead of
 * storing a second value.
 */
package myq.sdk.data.model

import myq.sdk.common.misc.adapter.SortedMapAdapter
import myq.sdk.data.model.data_configs.UserCreationConfigs

/**
 * Equality and hashing cover all thirteen constructor properties, so two registrations that differ
 * only in, say, confirmPassword or config are unequal. The derived timeZoneIdWithoutDst is never
 * compared on its own, since it follows from timeZoneId.
 */
class UserRegistration(
        val firstName : String = "",
        val lastName : String = "",
        val email : String = "",
        val password : String = "",
        val confirmPassword : String = "",
        val address: Address = Address(),
        val culture : String = "",
        val isOptInMailingList : Boolean = false,
        val isOptInDiagnosticData : Boolean = false,
        val requestAccountInfo : Boolean = false,
        val timeZoneId: String = "",
        val invitationId: String? = null,
        val config: UserCreationConfigs = UserCreationConfigs()
) {

    /**
     * Timezone ID without the daylight saving (DST) part.
     */
    val timeZoneIdWithoutDst: String get() = SortedMapAdapter.stripDstSuffix(timeZoneId)

    class Address(
            val streetPostalCode: String = "",
            val country : Country = Country()
    ){

        // Two countries are equal only when both the code and the GDPR flag match. The hash folds
        // the flag in as 1 or 0 after the code hash, so a code hash h with the flag set gives 31*h
        // + 1.
        class Country(
                val code : String = "",
                val isGdprCountry: Boolean = false
        ) {

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (other !is Country) return false

                if (code != other.code) return false

                return isGdprCountry == other.isGdprCountry
            }

            override fun hashCode(): Int {
                var result = code.hashCode()
                result = 31 * result + (if (isGdprCountry) 1 else 0)
                return result
            }

            override fun toString(): String {
                return "Country(code=$code, isGdprCountry=$isGdprCountry)"
            }
        }

        // Compares the postal field first and then defers to Country.equals, so two addresses are
        // equal only when their nested countries match field for field.
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Address) return false

            if (streetPostalCode != other.streetPostalCode) return false
            if (country != other.country) return false

            return true
        }

        override fun hashCode(): Int {
            var result = streetPostalCode.hashCode()
            result = 31 * result + country.hashCode()
            return result
        }

        override fun toString(): String {
            return "Address(streetPostalCode=$streetPostalCode, country=$country)"
        }
    }

    /**
     * Checks fields in declaration order and stops at the first difference; address goes through
     * Address.equals and config through whatever equality UserCreationConfigs provides.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UserRegistration) return false

        if (firstName != other.firstName) return false
        if (lastName != other.lastName) return false
        if (email != other.email) return false
        if (password != other.password) return false
        if (confirmPassword != other.confirmPassword) return false
        if (address != other.address) return false
        if (culture != other.culture) return false
        if (isOptInMailingList != other.isOptInMailingList) return false
        if (isOptInDiagnosticData != other.isOptInDiagnosticData) return false
        if (requestAccountInfo != other.requestAccountInfo) return false
        if (timeZoneId != other.timeZoneId) return false
        if (invitationId != other.invitationId) return false
        if (config != other.config) return false

        return true
    }

    /**
     * Folds the fields with the usual multiplier 31, in the same order as equals, so equal objects
     * get equal hashes; each boolean adds 1 or 0.
     */
    override fun hashCode(): Int {
        var result = firstName.hashCode()
        result = 31 * result + lastName.hashCode()
        result = 31 * result + email.hashCode()
        result = 31 * result + password.hashCode()
        result = 31 * result + confirmPassword.hashCode()
        result = 31 * result + address.hashCode()
        result = 31 * result + culture.hashCode()
        result = 31 * result + (if (isOptInMailingList) 1 else 0)
        result = 31 * result + (if (isOptInDiagnosticData) 1 else 0)
        result = 31 * result + (if (requestAccountInfo) 1 else 0)
        result = 31 * result + timeZoneId.hashCode()
        // invitationId is nullable, and Kotlin's hashCode on a nullable receiver returns 0 for
        // null, so a registration without an invitation still hashes without throwing.
        result = 31 * result + invitationId.hashCode()
        result = 31 * result + config.hashCode()
        return result
    }

    override fun toString(): String {
        return "UserRegistration(firstName=$firstName, lastName=$lastName, email=$email, password=$password, confirmPassword=$confirmPassword, address=$address, culture=$culture, isOptInMailingList=$isOptInMailingList, isOptInDiagnosticData=$isOptInDiagnosticData, requestAccountInfo=$requestAccountInfo, timeZoneId=$timeZoneId, invitationId=$invitationId, config=$config)"
    }

}
