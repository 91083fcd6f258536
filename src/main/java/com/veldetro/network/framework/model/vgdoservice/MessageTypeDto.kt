package com.veldetro.network.framework.model.vgdoservice

import com.google.gson.annotations.SerializedName

/**
 * The state of a door-opener learn workflow. messageProperties is sent with "starting_attempt"
 * messages and is null otherwise.
 */
data class MessageTypeDto(
    @SerializedName("message_type") val messageType: String = "",
    @SerializedName("message_properties") val messageProperties: MessageProperties? = null,
) {
    data class MessageProperties(
        @SerializedName("attempt_number") val attemptNumber: Int = 0,
        @SerializedName("total_attempts") val totalAttempts: Int = 0,
    )
}
