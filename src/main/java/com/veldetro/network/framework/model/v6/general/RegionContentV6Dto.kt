/*
 * Carries one payload string, empty when the JSON field is absent.
 */
package com.veldetro.network.framework.model.v6.general

import com.google.gson.annotations.SerializedName

data class RegionContentV6Dto(
    @SerializedName("payload")
    val payload: String = ""
)
