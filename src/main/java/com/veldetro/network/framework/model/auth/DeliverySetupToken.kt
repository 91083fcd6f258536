package com.veldetro.network.framework.model.auth

import com.google.gson.annotations.SerializedName

/**
 * The access token that a subject-token exchange returns for a delivery partner's setup.
 */
data class DeliverySetupToken(
    @SerializedName("access_token") val accessToken: String?,
)
