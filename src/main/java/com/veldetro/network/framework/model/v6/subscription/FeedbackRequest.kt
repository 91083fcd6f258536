package com.veldetro.network.framework.model.v6.subscription

import com.google.gson.annotations.SerializedName

/**
 * The user's rating of the camera subscription beta, with an optional comment.
 */
data class FeedbackRequest(
    @SerializedName("star_rating") val starRating: Int,
    @SerializedName("comments") val comments: String,
)
