package com.veldetro.network.framework.model.v6.account

import com.google.gson.annotations.SerializedName

/**
 * The dealer an account names as its own, as sent to the dealer endpoint.
 */
data class AccountDealer(
    @SerializedName("dealer_id") val dealerId: String,
    @SerializedName("name") val name: String,
    @SerializedName("phone") val phone: String,
    @SerializedName("alt_dealer_id") val altDealerId: String,
    @SerializedName("ext_dealer_id") val extDealerId: String,
    @SerializedName("tech_id") val techId: String,
)
