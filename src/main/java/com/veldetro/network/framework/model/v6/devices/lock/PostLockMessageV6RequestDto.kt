/*
 * Request body for a lock message, holding a request id, a payload and a command code, all as
 * strings.
 */
package com.veldetro.network.framework.model.v6.devices.lock

import com.google.gson.annotations.SerializedName

data class PostLockMessageV6RequestDto (
    @SerializedName("requestId")
    val requestId: String? = null,

    @SerializedName("payload")
    val payload: String? = null,

    @SerializedName("commandCode")
    val commandCode: String? = null
)
