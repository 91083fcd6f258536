/*
 * Mutable Gson model of a user profile: identity, contact and locale fields, an address, opt-in
 * flags, permission flags and the current identity provider. Every property is a nullable var
 * defaulting to null, so a key missing from the JSON simply stays null.
 */
package com.veldetro.network.framework.model.v6.myprofile

import com.google.gson.annotations.SerializedName

/**
 * The explicit no-arg constructor lets Gson create the object and then fill the annotated backing
 * fields directly.
 */
class MyProfileV6Dto() {

    @field:SerializedName("user_id")
    var userId: String? = null

    @field:SerializedName("email")
    var email: String? = null

    @field:SerializedName("first_name")
    var firstName: String? = null

    @field:SerializedName("last_name")
    var lastName: String? = null

    @field:SerializedName("timezone")
    var timezone: String? = null

    @field:SerializedName("phone_number")
    var phoneNumber: String? = null

    @field:SerializedName("culture_code")
    var cultureCode: String? = null

    @field:SerializedName("address")
    var address: Address? = null

    @field:SerializedName("mailing_list_opt_in")
    var mailingListOptIn: Boolean? = null

    @field:SerializedName("diagnostics_opt_in")
    var diagnosticsOptIn: Boolean? = null

    @field:SerializedName("analytics_id")
    var analyticsId: String? = null

    /**
     * As Boolean?, null here means the key was absent, which callers must tell apart from false.
     */
    @field:SerializedName("allow_email_change")
    var allowEmailChange: Boolean? = null

    @field:SerializedName("allow_password_change")
    var allowPasswordChange: Boolean? = null

    /**
     * Null both when the key is absent and when the value matches none of the IdentityProvider
     * constants.
     */
    @field:SerializedName("current_identity")
    var currentIdentity: IdentityProvider? = null

    /**
     * Each constant maps to the lowercase wire string named in its annotation; Gson's default enum
     * handling yields null for any other string.
     */
    enum class IdentityProvider {
        @SerializedName("amazon")
        AMAZON,
        @SerializedName("apple")
        APPLE,
        @SerializedName("google")
        GOOGLE,
        @SerializedName("myq")
        MYQ,
    }

    /**
     * All address parts are optional, so a partial address can be built or received.
     */
    data class Address(
        @field:SerializedName("address_line1")
        var addressLine1: String? = null,
        @field:SerializedName("address_line2")
        var addressLine2: String? = null,
        @field:SerializedName("city")
        var city: String? = null,
        @field:SerializedName("state")
        var state: String? = null,
        @field:SerializedName("postal_code")
        var postalCode: String? = null,
        @field:SerializedName("country")
        var country: Country? = null
    ) {
        /**
         * Unlike the Country sent in CreateAccountV6Dto, this one carries a display name and an
         * EEA flag rather than a code.
         */
        data class Country(
            @field:SerializedName("name")
            var name: String? = null,
            @field:SerializedName("is_eea_country")
            var isEeaCountry: Boolean? = null
        )
    }
}
