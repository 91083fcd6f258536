/*
 * Request body for creating a pin, which pairs the account user id with the pin string.
 */
package com.veldetro.network.framework.model.v6.pin

import com.google.gson.annotations.SerializedName

data class CreatePinV6Dto (
    @SerializedName("account_user_id")
    private val accountUserId: String,
    @SerializedName("pin")
    private val pin: String
)
