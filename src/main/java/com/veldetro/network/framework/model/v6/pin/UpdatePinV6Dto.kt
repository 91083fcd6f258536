/*
 * Request body that carries only the new pin, which Gson writes under the key "pin".
 */
package com.veldetro.network.framework.model.v6.pin

import com.google.gson.annotations.SerializedName

data class UpdatePinV6Dto (
    @SerializedName("pin")
    private val pin: String
)
