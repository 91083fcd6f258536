package com.veldetro.network.framework.model.v6.account

import com.google.gson.annotations.SerializedName

/**
 * Stops fault alerts for one device.
 */
data class CreateFaultAlertOptOutRequest(
    @SerializedName("device_id") val deviceId: String,
)
