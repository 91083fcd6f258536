/*
 * Holds the star rating and comment text sent when submitting feedback.
 */
package myq.sdk.internal.api.feedback.model

data class SubmitFeedbackBody(
    val starRating: Int,
    val comments: String,
)
