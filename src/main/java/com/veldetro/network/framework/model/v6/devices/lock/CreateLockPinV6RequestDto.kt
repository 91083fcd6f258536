/*
 * Request body that Gson serializes with the keys name, access and pin.
 */
package com.veldetro.network.framework.model.v6.devices.lock

import com.google.gson.annotations.SerializedName

/**
 * Each field defaults to null, so any of them may be left unset.
 */
data class CreateLockPinV6RequestDto(

    @SerializedName("name")
    val name: String? = null,

    @SerializedName("access")
    val access: String? = null,

    @SerializedName("pin")
    val pin: String? = null

)
