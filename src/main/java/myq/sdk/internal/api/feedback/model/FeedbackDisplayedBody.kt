package myq.sdk.internal.api.feedback.model

/**
 * Request payload for recording when the feedback prompt was shown; displayedDateTime is the
 * UTC time in ISO-8601.
 */
data class FeedbackDisplayedBody(
    val displayedDateTime: String,
)
