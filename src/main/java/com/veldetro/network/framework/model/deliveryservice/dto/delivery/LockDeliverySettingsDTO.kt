/*
 * Gson-mapped delivery setting for one lock, identified by its serial number.
 */
package com.veldetro.network.framework.model.deliveryservice.dto.delivery

import com.google.gson.annotations.SerializedName

/**
 * When keys are missing, securing defaults to false and the serial to null.
 */
data class LockDeliverySettingsDTO(
    @SerializedName("secure_lock")
    val secureLockDuringDelivery: Boolean = false,

    @SerializedName("serial_number")
    val serialNumber: String? = null
)
