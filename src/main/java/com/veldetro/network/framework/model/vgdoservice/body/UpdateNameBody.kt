package com.veldetro.network.framework.model.vgdoservice.body

import com.google.gson.annotations.SerializedName

/**
 * The new display name of a device.
 */
data class UpdateNameBody(
    @SerializedName("name") val name: String?,
)
