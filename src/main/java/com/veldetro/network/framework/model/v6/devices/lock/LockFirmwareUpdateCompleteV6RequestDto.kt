/*
 * Request body reporting the outcome of a lock firmware update as a success flag plus a failure
 * reason.
 */
package com.veldetro.network.framework.model.v6.devices.lock

import com.google.gson.annotations.SerializedName

data class LockFirmwareUpdateCompleteV6RequestDto (

    @SerializedName("success")
    val success: Boolean? = null,

    @SerializedName("failureReason")
    val failureReason: String? = null

)
