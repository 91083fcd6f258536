/*
 * One schedule entry with day, start and end time, all kept as unparsed nullable strings.
 */
package com.veldetro.network.framework.model.v6.alert

import com.google.gson.annotations.SerializedName

data class AlertScheduleV6Dto(
    @SerializedName("day") val day: String?,
    @SerializedName("start_time") val startTime: String?,
    @SerializedName("end_time") val endTime: String?
)
