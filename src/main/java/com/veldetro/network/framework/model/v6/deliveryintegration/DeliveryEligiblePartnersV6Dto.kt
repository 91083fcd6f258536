/*
 * Gson-mapped response pairing a user ID with its eligible delivery partners, each giving a name,
 * partner key, client ID and linked flag.
 */
package com.veldetro.network.framework.model.v6.deliveryintegration

import com.google.gson.annotations.SerializedName

data class DeliveryEligiblePartnersV6Dto(
    @SerializedName("user_id")
    var userId: String?,
    @SerializedName("eligible_partners")
    var deliveryEligiblePartners: ArrayList<DeliveryEligiblePartners>?,
) {
    /**
     * All parameters have defaults, giving Gson a no-argument constructor, so missing keys leave
     * empty strings or false instead of null.
     */
    data class DeliveryEligiblePartners(
            @SerializedName("name")
            val name: String = "",
            @SerializedName("delivery_partner")
            val deliveryPartner: String = "",
            @SerializedName("client_id")
            val clientID: String = "",
            @SerializedName("is_linked")
            val isLinked: Boolean = false,
    )
}
