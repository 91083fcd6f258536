/*
 * Builds a profile-update request body that Gson turns into nested JSON. The top level holds name,
 * timezone, phone, culture code and the two opt-in flags. The "address" key nests an Address,
 * which in turn nests a Country. Every field is nullable, so a caller can fill in any subset of
 * them.
 */
package com.veldetro.network.framework.model.v6.myprofile

import com.google.gson.annotations.SerializedName

data class UpdateMyProfileV6Dto(
    @SerializedName("first_name")
    private val firstName: String?,
    @SerializedName("last_name")
    private val lastName: String?,
    @SerializedName("timezone")
    private val timezone: String?,
    @SerializedName("phone_number")
    private val phoneNumber: String?,
    @SerializedName("culture_code")
    private val cultureCode: String?,
    @SerializedName("address")
    private val address: Address?,
    @SerializedName("mailing_list_opt_in")
    private val mailingListOptIn: Boolean?,
    @SerializedName("diagnostics_opt_in")
    private val diagnosticsOptIn: Boolean?
) {
    /**
     * Nested under "address"; each of its fields maps to a snake_case key such as "address_line1"
     * or "postal_code".
     */
    data class Address(
        @SerializedName("address_line1")
        private val addressLine1: String?,
        @SerializedName("address_line2")
        private val addressLine2: String?,
        @SerializedName("city")
        private val city: String?,
        @SerializedName("state")
        private val state: String?,
        @SerializedName("postal_code")
        private val postalCode: String?,
        @SerializedName("country")
        private val country: Country?
    ) {
        /**
         * Innermost object under "country", which pairs the country name with the "is_eea_country"
         * flag.
         */
        data class Country(
            @SerializedName("name")
            private val name: String?,
            @SerializedName("is_eea_country")
            private val isEeaCountry: Boolean?
        )
    }
}
