package com.veldetro.network.framework.model.v6.devices.lock

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to null, so a caller can set only the values it changes.
 */
data class UpdateLockV6RequestDto(

    // Lock serial number.
    @SerializedName("serialNumber")
    val serialNumber: String? = null,

    // Name of the lock.
    @SerializedName("name")
    val name: String? = null,

    // Direction of travel to locked position.
    @SerializedName("lockedDirection")
    val lockedDirection: String? = null

)
