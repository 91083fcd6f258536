/*
 * Wraps the JSON items array of devices, which callers must treat as possibly null.
 */
package com.veldetro.network.framework.model.tendservices

import com.google.gson.annotations.SerializedName

data class TendDevicesList(
    @SerializedName("items")
    val devices: ArrayList<TendDeviceInfo>? = null
)
