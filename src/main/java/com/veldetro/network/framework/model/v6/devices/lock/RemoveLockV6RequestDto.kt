/*
 * Request body holding only an optional reason for removing a lock.
 */
package com.veldetro.network.framework.model.v6.devices.lock

import com.google.gson.annotations.SerializedName

data class RemoveLockV6RequestDto(

    @SerializedName("reason")
    val reason: String? = null

)
