package com.veldetro.network.framework.model.auth

import com.google.gson.annotations.SerializedName

/**
 * An access token for the linked voice-assistant account.
 */
data class LwaAccessToken(
    @SerializedName("AccessToken") val accessToken: String?,
    @SerializedName("ExpiresIn") val expiresIn: Long?,
)
