/*
 * One delivery partner entry; every field has a default, with isLinked false.
 */
package myq.sdk.data.model.v6

data class DeliveryIntegrationEligiblePartnersV6 (
    val name: String = "",
    val deliveryPartner: String = "",
    val clientId: String = "",
    val isLinked: Boolean = false,
)
