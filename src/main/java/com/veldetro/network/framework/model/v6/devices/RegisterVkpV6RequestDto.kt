package com.veldetro.network.framework.model.v6.devices

import com.google.gson.annotations.SerializedName

//-----------------------------------------------------------------------------------------------
// Request DTOs
//-----------------------------------------------------------------------------------------------

data class RegisterVkpV6RequestDto(

    // Unique serial number of the device being registered
    @SerializedName("serial_number")
    val serialNumber: String,

    // User's time zone
    @SerializedName("user_time_zone")
    val userTimeZone: String,

    // User’s preferred culture
    @SerializedName("user_culture")
    val userCulture: String,

    // User’s country code
    @SerializedName("user_country")
    val userCountry: String

)
