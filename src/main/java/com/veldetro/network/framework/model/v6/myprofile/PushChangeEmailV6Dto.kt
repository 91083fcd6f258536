package com.veldetro.network.framework.model.v6.myprofile

import com.google.gson.annotations.SerializedName

/**
 * Both fields are required, so the new address is always sent with its confirmation code.
 */
data class PushChangeEmailV6Dto(
    @field:SerializedName("new_email")
    val newEmail: String,
    @field:SerializedName("confirmation_code")
    val confirmationCode: String
)
