package com.veldetro.network.framework.model.provisioningservice

import com.google.gson.annotations.SerializedName

/**
 * Serial number model object.
 */
data class SerialNumber(
    @SerializedName("value")
    val value: String = ""
)
