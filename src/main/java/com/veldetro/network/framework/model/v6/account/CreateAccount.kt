package com.veldetro.network.framework.model.v6.account

import com.google.gson.annotations.SerializedName

/**
 * Creates an account for the signed-in user. Without a name the service picks the default.
 */
data class CreateAccount(
    @SerializedName("name") val name: String? = null,
)
