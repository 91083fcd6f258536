/*
 * Gson-mapped alert details: a list of schedule entries, a device serial number and a notification
 * delay in minutes.
 */
package com.veldetro.network.framework.model.v6.alert

import com.google.gson.annotations.SerializedName

data class AlertDetailsV6Dto(
    @SerializedName("schedule")
    val schedule: List<AlertScheduleV6Dto>?,
    @SerializedName("device_serial_number")
    val deviceSerialNumber: String?,
    @SerializedName("notification_delay_minutes")
    val notificationDelayMinutes: Int?
)
