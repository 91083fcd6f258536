/*
 * Gson maps delivery settings: whether locks can be secured, whether they are secured, and an
 * optional per-lock list.
 */
package com.veldetro.network.framework.model.deliveryservice.dto.delivery

import com.google.gson.annotations.SerializedName

/**
 * The locks list stays null when its key is absent, so callers must null-check it.
 */
data class DeliverySettingsDTO(
    @SerializedName("can_secure_locks")
    val canSecureLocks: Boolean = false,
    @SerializedName("secure_locks")
    val secureLocksDuringDelivery: Boolean = false,
    @SerializedName("locks")
    val locks: ArrayList<LockDeliverySettingsDTO>? =  null,
)
