package myq.sdk.internal.api.tracker.analytics

/**
 * Tracker to send analytics events regarding Email
 *
 */
interface EmailTracker {

    /**
     * Should be logged whenever a change of email is started
     */
    fun trackEmailChangeStarted()

    /**
     * Should be logged whenever a user has saved changes to their profile
     */
    fun trackProfileEdited()

    /**
     * Should be logged when a user's email is changed
     *
     * @param dto the user's email address before and after the change
     */
    fun trackEmailChange(dto: ChangeEmailAnalyticsDto)

    /**
     * Data Transfer Object: Gives the email tracker the old and the new email address
     */
    data class ChangeEmailAnalyticsDto(
        val oldEmail: String,
        val newEmail: String
    )
}
