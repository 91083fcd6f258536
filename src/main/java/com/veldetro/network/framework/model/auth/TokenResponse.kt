package com.veldetro.network.framework.model.auth

import com.google.gson.annotations.SerializedName

/**
 * The identity server's answer to an authorization-code or refresh-token request. expiresIn is in
 * seconds.
 */
data class TokenResponse(
    @SerializedName("access_token") val accessToken: String?,
    @SerializedName("expires_in") val expiresIn: Long?,
    @SerializedName("token_type") val tokenType: String?,
    @SerializedName("refresh_token") val refreshToken: String?,
)
