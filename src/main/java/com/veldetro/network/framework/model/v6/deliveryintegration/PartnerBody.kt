/*
 * Request body carrying one non-null partner string, serialized by Gson under the "partner" key.
 */
package com.veldetro.network.framework.model.v6.deliveryintegration

import com.google.gson.annotations.SerializedName

data class PartnerBody(
    @SerializedName("partner")
    val partner: String
)
