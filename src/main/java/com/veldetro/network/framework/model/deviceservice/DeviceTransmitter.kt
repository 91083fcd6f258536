/*
 * Gson-mapped transmitter, eserial, fhss and keypad counts for the device named by
 * gdoSerialNumber.
 */
package com.veldetro.network.framework.model.deviceservice

import com.google.gson.annotations.SerializedName

/**
 * All fields default to null, so a missing count stays null rather than zero.
 */
data class DeviceTransmitter(
    @SerializedName("gdo_serial_number")
    val gdoSerialNumber: String? = null,

    @SerializedName("transmitter_count")
    val transmitterCount: Int? = null,

    @SerializedName("eserial_count")
    val eserialCount: Int? = null,

    @SerializedName("fhss_count")
    val fhssCount: Int? = null,

    @SerializedName("keypad_count")
    val keypadCount: Int? = null
)
