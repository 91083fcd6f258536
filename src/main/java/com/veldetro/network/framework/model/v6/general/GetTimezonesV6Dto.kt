/*
 * Wraps the timezones array; a missing array leaves an empty list.
 */
package com.veldetro.network.framework.model.v6.general

import com.google.gson.annotations.SerializedName

data class GetTimezonesV6Dto(
    @SerializedName("timezones")
    val timezones: List<TimezoneV6Dto> = ArrayList()
)
