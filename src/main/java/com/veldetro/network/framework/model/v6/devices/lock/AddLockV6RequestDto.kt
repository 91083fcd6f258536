package com.veldetro.network.framework.model.v6.devices.lock

import com.google.gson.annotations.SerializedName

//-----------------------------------------------------------------------------------------------
// Request DTOs
//-----------------------------------------------------------------------------------------------

data class AddLockV6RequestDto(

    // Lock serial number.
    @SerializedName("serialNumber")
    val serialNumber: String? = null,

    // Name of the lock.
    @SerializedName("name")
    val name: String? = null,

    // Current firmware version on lock.
    @SerializedName("FirmwareVersion")
    val firmwareVersion: String? = null

)
