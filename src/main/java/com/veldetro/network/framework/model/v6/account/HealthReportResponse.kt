package com.veldetro.network.framework.model.v6.account

import com.google.gson.annotations.SerializedName
import com.veldetro.network.framework.model.deviceservice.Device2

/**
 * The latest health report of a device: the gateway and the endpoint device as they were reported,
 * and when the report was made (ISO-8601).
 */
data class HealthReportResponse(
    @SerializedName("gateway") val gateway: Device2? = null,
    @SerializedName("endpoint_device") val endpointDevice: Device2? = null,
    @SerializedName("created_date") val createdDate: String? = null,
)
