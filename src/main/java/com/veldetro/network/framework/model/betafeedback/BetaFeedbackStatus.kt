/*
 * Gson-mapped flag for whether to prompt for beta feedback, false if absent.
 */
package com.veldetro.network.framework.model.betafeedback

import com.google.gson.annotations.SerializedName

data class BetaFeedbackStatus(
    @SerializedName("should_prompt_for_feedback")
    val shouldPromptForFeedback: Boolean = false
)
