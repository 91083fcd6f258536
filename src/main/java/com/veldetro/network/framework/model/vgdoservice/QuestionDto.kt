package com.veldetro.network.framework.model.vgdoservice

import com.google.gson.annotations.SerializedName

/**
 * The learn-button colour question for a brand of door opener: one response per colour the user
 * can pick. responses is null when the key is missing.
 */
data class QuestionDto(
    @SerializedName("responses") val responses: List<Response>? = null,
) {
    data class Response(
        @SerializedName("id") val id: Int = 0,
        @SerializedName("color") val color: String = "",
    )
}
