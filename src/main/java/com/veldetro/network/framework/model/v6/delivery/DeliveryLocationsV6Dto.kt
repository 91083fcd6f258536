/*
 * Gson-mapped list of delivery locations, each holding an ID, enabled flag, change time, partner
 * ID and optional device serials.
 */
package com.veldetro.network.framework.model.v6.delivery

import com.google.gson.annotations.SerializedName

data class DeliveryLocationsV6Dto(
    @SerializedName("delivery_locations")
    var deliveryLocations: ArrayList<DeliveryLocations>?,
) {
    /**
     * Every parameter has a default, so Kotlin emits a no-argument constructor for Gson; absent
     * keys keep 0, false, empty string or null.
     */
    data class DeliveryLocations(
            @SerializedName("delivery_location_id")
            val deliveryLocationId: Int = 0,
            @SerializedName("enabled")
            val enabled: Boolean = false,
            @SerializedName("enabled_change_time")
            val enabledChangeTime: String = "",
            @SerializedName("partner_id")
            val partnerID: Int = 0,
            @SerializedName("device_serials")
            var deviceSerials: List<String>? = null
    )
}
