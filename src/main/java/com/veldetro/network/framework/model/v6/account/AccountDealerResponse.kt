package com.veldetro.network.framework.model.v6.account

import com.google.gson.annotations.SerializedName

/**
 * The account's dealer as the dealer endpoint returns it. Every field but dealerId may be missing.
 */
data class AccountDealerResponse(
    @SerializedName("dealer_id") val dealerId: String = "",
    @SerializedName("name") val name: String? = null,
    @SerializedName("phone") val phone: String? = null,
    @SerializedName("alt_dealer_id") val altDealerId: String? = null,
    @SerializedName("ext_dealer_id") val extDealerId: String? = null,
    @SerializedName("tech_id") val techId: String? = null,
)
