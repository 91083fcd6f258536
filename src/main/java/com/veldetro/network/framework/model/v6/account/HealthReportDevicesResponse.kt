package com.veldetro.network.framework.model.v6.account

import com.google.gson.annotations.SerializedName

/**
 * The devices of an account whose health reports are shared with its dealer. healthReportDevices
 * is null when the key is missing.
 */
data class HealthReportDevicesResponse(
    @SerializedName("health_report_devices") val healthReportDevices: List<HealthReportDevice>? = null,
) {
    /**
     * deviceId holds the device's serial number.
     */
    data class HealthReportDevice(
        @SerializedName("device_id") val deviceId: String = "",
    )
}
