package com.veldetro.network.framework.model.lockservice

import com.google.gson.annotations.SerializedName

/**
 * One step of the encrypted conversation with a lock, as the lock service relays it: the nonce to
 * read with, the payload to pass to the lock, and how many steps are still pending (a decimal
 * string).
 */
data class LockMessage(
    @SerializedName("requestId") val requestId: String? = null,
    @SerializedName("readNonce") val readNonce: String? = null,
    @SerializedName("requestPayload") val requestPayload: String? = null,
    @SerializedName("responsePayload") val responsePayload: String? = null,
    @SerializedName("commandCode") val commandCode: String? = null,
    @SerializedName("pendingCount") val pendingCount: String? = null,
)
