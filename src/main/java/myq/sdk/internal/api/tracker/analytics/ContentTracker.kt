package myq.sdk.internal.api.tracker.analytics

import myq.sdk.data.model.analytics.AnalyticsEvents

interface ContentTracker {
    /**
     * Logs a diagnostic event when a content view is shown to the user
     */
    fun logContentViewed(
        screen: AnalyticsEvents.AnalyticsScreen,
        category: AnalyticsEvents.AnalyticsCategory,
        action: AnalyticsEvents.AnalyticsAction?
    )

    /**
     * ContentViewTracker fills these from the screen, category and action values. FBItem is empty
     * when no action is given.
     */
    data class ContentAnalyticsDto(
        val FBScreenName: String,
        val FBCategory: String,
        val FBItem: String
    )

}
