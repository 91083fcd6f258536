/*
 * Maps an email change DTO to its new and old email properties; the mutable map is exposed through
 * the Map type.
 */
package myq.sdk.internal.api.tracker.mappers

import myq.sdk.internal.api.tracker.analytics.EmailTracker

internal class EmailChangeMapper {
    fun mapEmailChange(data: EmailTracker.ChangeEmailAnalyticsDto): Map<String, String?> {
        return mutableMapOf(
            "new_email" to data.newEmail,
            "old_email" to data.oldEmail,
        )
    }
}
