package com.veldetro.network.framework.model.v6.subscription

import com.google.gson.annotations.SerializedName

/**
 * When the feedback prompt was last shown (ISO-8601), so the service can space the prompts.
 */
data class UpdateFeedbackDisplayedDateTimeV6RequestDto(
    @SerializedName("displayed_date_time") val displayedDateTime: String,
)
