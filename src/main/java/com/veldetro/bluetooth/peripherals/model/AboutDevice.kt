/*
 * Holds device details that Gson decodes from a JSON object, with each property mapped to the key
 * named in its SerializedName. It is Parcelable through generated Parcelize code, so it can be
 * passed between Android components.
 */
package com.veldetro.bluetooth.peripherals.model

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Expose only takes effect when the Gson instance is built to exclude fields that lack it.
 */
@Parcelize
data class AboutDevice(
    @Expose
    @SerializedName("Camera")
    val cameraModelName: String?,
    @Expose
    @SerializedName("powered_time")
    val poweredTime: String,
    @Expose
    @SerializedName("mac_address")
    val macAddress: String,
    @Expose
    @SerializedName("ip_addr")
    val ipAddress: String?,
    @Expose
    @SerializedName("ssid")
    val ssid: String?,

    @Expose
    @SerializedName("rssi")
    val rssi: String?,
    @Expose
    @SerializedName("internet_connected")
    val internetConnected: String,
    @Expose
    @SerializedName("internet_connected_time")
    val internetConnectedTime: String?,
    @Expose
    @SerializedName("router_connection_count")
    val routerConnectionCount: Int,
    @Expose
    @SerializedName("internet_connection_count")
    val internetConnectionCount: Int
):Parcelable
