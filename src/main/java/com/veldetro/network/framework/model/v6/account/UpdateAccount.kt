package com.veldetro.network.framework.model.v6.account

import com.google.gson.annotations.SerializedName

/**
 * Renames an account.
 */
data class UpdateAccount(
    @SerializedName("name") val name: String?,
)
