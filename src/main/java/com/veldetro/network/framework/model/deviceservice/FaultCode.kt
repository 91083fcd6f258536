/*
 * Gson-mapped fault record with a code, a description and an activation timestamp.
 */
package com.veldetro.network.framework.model.deviceservice

import com.google.gson.annotations.SerializedName

/**
 * All fields are nullable, and the timestamp stays an unparsed string.
 */
data class FaultCode(
    @SerializedName("code")
    val code: String? = null,

    @SerializedName("description")
    val description: String? = null,

    @SerializedName("activated_timestamp")
    val activatedTimestamp: String? = null
)
