/*
 * Sends email and profile analytics through Tracker2. EmailChangeMapper maps a completed change
 * from the caller's DTO before it is sent. Starting a change and editing the profile each send a
 * fixed event with no parameters.
 */
package myq.sdk.internal.api.tracker.analytics

import myq.sdk.internal.api.tracker.Tracker2
import myq.sdk.internal.api.tracker.mappers.EmailChangeMapper

internal class EmailChangeTracker(
    private val tracker: Tracker2,
    private val mapper: EmailChangeMapper = EmailChangeMapper(),
) : EmailTracker {
    override fun trackEmailChange(emailInfo: EmailTracker.ChangeEmailAnalyticsDto) {
        val params = mapper.mapEmailChange(emailInfo)
        tracker.trackEvent(EVENT_NAME, params)
    }

    override fun trackEmailChangeStarted() {
        tracker.trackEvent(EVENT_NAME_SETTINGS_ITEM)
    }

    override fun trackProfileEdited() {
        tracker.trackEvent(EVENT_NAME_SETTINGS_ITEM_SAVE)
    }

    private companion object {
        private const val EVENT_NAME = "myq_change_email_success"
        private const val EVENT_NAME_SETTINGS_ITEM = "myq_push_notification"
        private const val EVENT_NAME_SETTINGS_ITEM_SAVE = "myq_edit_profile"
    }
}
