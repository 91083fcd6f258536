/*
 * Holds one country as Gson reads it; absent JSON fields keep the empty or false defaults.
 */
package com.veldetro.network.framework.model.v6.general

import com.google.gson.annotations.SerializedName

data class CountryV6Dto(
    @SerializedName("code")
    val code: String = "",
    @SerializedName("name")
    val name: String = "",
    @SerializedName("is_eea_country")
    val isEEACountry: Boolean = false
)
