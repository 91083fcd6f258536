package com.veldetro.network.framework.model.v6.account

import com.google.gson.annotations.SerializedName

/**
 * The dealer traced from the account's purchase. externalDealerId is null when none was traced.
 */
data class TracedDealerResponse(
    @SerializedName("external_dealer_id") val externalDealerId: String? = null,
)
