/*
 * Links a user id to the eligible delivery partners; each instance gets its own new mutable list
 * by default.
 */
package myq.sdk.data.model.v6

data class DeliveryIntegrationV6 (
    val userId: String = "",
    val deliveryEligiblePartners: MutableList<DeliveryIntegrationEligiblePartnersV6> = mutableListOf(),
)
