package com.veldetro.network.framework.model.v6.account

import com.google.gson.annotations.SerializedName

/**
 * The account that was created.
 */
data class CreateAccountResponse(
    @SerializedName("id") val id: String? = null,
    @SerializedName("name") val name: String? = null,
)
