/*
 * A delivery location with its on/off state, time of change, partner id and device serials.
 */
package myq.sdk.data.model.v6

data class DeliveryLocationV6 (
    val deliveryLocationId: Int,
    val enabled: Boolean,
    val enabledChangeTime: String,
    val partnerID: Int,
    val deviceSerials: List<String>
)
