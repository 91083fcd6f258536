/*
 * Wraps the JSON locks array, which stays null when the key is missing.
 */
package com.veldetro.network.framework.model.lockservice

import com.google.gson.annotations.SerializedName

class LockList (
    @SerializedName("locks") val locks: Array<LockSerialInfo>? = null
)
