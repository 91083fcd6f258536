/*
 * Request body carrying one serial number, sent under the key serialNumber.
 */
package com.veldetro.network.framework.model.v6.devices.lock

import com.google.gson.annotations.SerializedName

data class PairLockHubV6RequestDto(
    @SerializedName("serialNumber")
    val serialNumber: String? = null
)
