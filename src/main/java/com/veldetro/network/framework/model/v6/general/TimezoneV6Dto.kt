/*
 * Holds one timezone identifier, empty when the JSON field is absent.
 */
package com.veldetro.network.framework.model.v6.general

import com.google.gson.annotations.SerializedName

data class TimezoneV6Dto(
    @SerializedName("id")
    val id: String = ""
)
