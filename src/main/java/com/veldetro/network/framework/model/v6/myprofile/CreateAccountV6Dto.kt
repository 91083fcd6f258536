/*
 * Request body for creating an account, written by Gson with snake_case keys. Email, password,
 * culture code, brand, application id and the diagnostics flag must be non-null. Names, timezone,
 * terms acceptance and address may be null. The address nests an optional Country that holds only
 * a code.
 */
package com.veldetro.network.framework.model.v6.myprofile

import com.google.gson.annotations.SerializedName

data class CreateAccountV6Dto(
    @field:SerializedName("email")
    val email: String,

    @field:SerializedName("password")
    val password: String,

    @field:SerializedName("first_name")
    val firstName: String?,

    @field:SerializedName("last_name")
    val lastName: String?,

    @field:SerializedName("culture_code")
    val cultureCode: String,

    @field:SerializedName("timezone")
    val timezone: String?,

    @field:SerializedName("diagnostics_opt_in")
    val diagnosticsOptIn: Boolean,

    @field:SerializedName("brand")
    val brand: String,

    @field:SerializedName("application_id")
    val applicationId: String,

    @field:SerializedName("accepted_terms")
    val acceptedTerms: Boolean?,

    @field:SerializedName("address")
    val address: Address?
) {
    /**
     * postalCode is a var and can be changed after building, unlike the other fields.
     */
    data class Address(
        @field:SerializedName("postal_code")
        var postalCode: String?,
        @field:SerializedName("country")
        val country: Country?
    )

    /**
     * Sent as an object under "country", for example {"code": ...}, not as a bare string.
     */
    data class Country(
        @field:SerializedName("code")
        val countryCode: String
    )
}
