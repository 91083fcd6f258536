package com.veldetro.network.framework.model.vgdoservice

import com.google.gson.annotations.SerializedName

/**
 * Whether a door sensor is connected to its gateway. A missing key reads as not connected.
 */
data class SensorConnectionStatus(
    @SerializedName("sensor_connected") val isConnected: Boolean = false,
)
