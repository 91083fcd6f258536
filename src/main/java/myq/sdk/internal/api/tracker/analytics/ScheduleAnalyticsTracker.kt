/*
 * Declares analytics calls for schedule creation and updates. Each takes the AutomationRule, a
 * list of device type strings and the AnalyticsEvents.Source.
 */
package myq.sdk.internal.api.tracker.analytics

import myq.sdk.data.model.AutomationRule
import myq.sdk.data.model.analytics.AnalyticsEvents

interface ScheduleAnalyticsTracker {
    fun trackScheduleCreated(
        schedule: AutomationRule,
        deviceTypes: List<String>,
        source: AnalyticsEvents.Source
    )

    fun trackScheduleUpdated(
        schedule: AutomationRule,
        deviceTypes: List<String>,
        source: AnalyticsEvents.Source
    )

    /**
     * Holds the same three values that both tracking methods take as parameters.
     */
    data class ScheduleAnalyticsDto(
        val schedule: AutomationRule,
        val deviceTypes: List<String>,
        val source: AnalyticsEvents.Source
    )
}
