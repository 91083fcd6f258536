/*
 * Models a user's profile with nested address, country and time-zone data, and copies nested
 * values into top-level properties when an instance is built. With no arguments it gives empty
 * strings, SMS opt-in and phone verification true, and the MYQ provider.
 */
package myq.sdk.data.model

data class UserProfile(
    val firstName: String = "",
    val lastName: String = "",
    val mobilePhone: String = "",
    val culture: String = "",
    val email: String = "",
    val analyticsId: String = "",
    val userId: String = "",
    val address: Address = Address(),
    val timeZoneObject: TimeZoneInfo = TimeZoneInfo(),
    val isEmailOptedIn: Boolean = false,
    val isPushOptedIn: Boolean = false,
    val primaryPhone: String = "",
    val isSmsOptedIn: Boolean = true,
    val isPhoneVerified: Boolean = true,
    val currentIdentityProvider: IdentityProvider = IdentityProvider.MYQ
) {

    /**
     * These values are read once in the constructor, so copy() recomputes them; they stay out of
     * equals, hashCode and componentN.
     */
    val streetName: String = address.streetName
    val street2Name: String = address.street2Name
    val cityName: String = address.cityName
    val stateCode: String = address.stateCode
    val streetPostalCode: String = address.streetPostalCode
    private val stateName: String = address.stateName
    val gdprCountry: Boolean = address.country.isGdprCountry
    private val countryName: String = address.country.name
    val countryCode: String = address.country.code
    val timeZoneId: String = timeZoneObject.zoneId

    /**
     * Always puts one space between the names, so firstName "Ann" with an empty lastName gives
     * "Ann ".
     */
    fun getFullName(): String {
        return "$firstName $lastName"
    }

    override fun toString(): String {
        return "$firstName $lastName"
    }

    data class Address(
        val streetName: String = "",
        val street2Name: String = "",
        val streetPostalCode: String = "",
        val stateCode: String = "",
        val cityName: String = "",
        val country: Country = Country(),
        val stateName: String = ""
    ) {

        data class Country(
            val code: String = "",
            val name: String = "",
            val isGdprCountry: Boolean = false
        )
    }

    /**
     * MYQ's value is lowercase "myq", unlike the others.
     */
    enum class IdentityProvider(val value: String) {
        AMAZON("Amazon"),
        APPLE("Apple"),
        GOOGLE("Google"),
        MYQ("myq");
    }
}
