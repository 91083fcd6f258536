/*
 * Wraps the countries array; a missing array leaves an empty list.
 */
package com.veldetro.network.framework.model.v6.general

import com.google.gson.annotations.SerializedName

data class GetCountriesV6Dto(
    @SerializedName("countries")
    val countries: List<CountryV6Dto> = ArrayList()
)
