package com.veldetro.network.framework.model.vgdoservice.body

import com.google.gson.annotations.SerializedName

/**
 * Starts a learn workflow with the user's answers: all responses as given, and the id of the
 * selected one.
 */
data class StartLearningBody(
    @SerializedName("responses") val responses: String,
    @SerializedName("selection_response_id") val selectionResponseId: String,
)
