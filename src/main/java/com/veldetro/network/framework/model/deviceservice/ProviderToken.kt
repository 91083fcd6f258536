/*
 * Gson-mapped provider access token with its lifetime and expiration date, all kept as raw
 * strings.
 */
package com.veldetro.network.framework.model.deviceservice

import com.google.gson.annotations.SerializedName

/**
 * Missing keys default to empty strings.
 */
data class ProviderToken (
    @SerializedName("expires_in")
    val expiresIn: String = "",

    @SerializedName("expiration_date")
    val expirationDate: String = "",

    @SerializedName("access_token")
    val accessToken: String = ""
)
