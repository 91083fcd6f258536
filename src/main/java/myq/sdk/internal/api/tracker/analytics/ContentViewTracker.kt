/*
 * Turns a screen, category and optional action into a content-viewed analytics event: their values
 * go into a DTO, the mapper turns that into parameters, and the tracker sends them under one fixed
 * event name.
 */
package myq.sdk.internal.api.tracker.analytics

import myq.sdk.data.model.analytics.AnalyticsEvents
import myq.sdk.internal.api.tracker.Tracker2
import myq.sdk.internal.api.tracker.mappers.ContentViewMapper
import myq.sdk.internal.api.tracker.analytics.ContentTracker.ContentAnalyticsDto

internal class ContentViewTracker internal constructor(
    private val tracker: Tracker2,
    private val mapper: ContentViewMapper = ContentViewMapper()
) : ContentTracker {

    /**
     * Logs a diagnostic event when a content view is shown
     */
    override fun logContentViewed(
        screen: AnalyticsEvents.AnalyticsScreen,
        category: AnalyticsEvents.AnalyticsCategory,
        action: AnalyticsEvents.AnalyticsAction?
    ) {
        // A null action becomes an empty item string, so all three DTO fields are always non-null.
        val dto = ContentAnalyticsDto(
            FBScreenName = screen.value,
            FBCategory = category.value,
            FBItem = action?.value ?: "",
        )
        val params = mapper.mapContentView(dto)
        tracker.trackEvent("myq_content_viewed", params)
    }
}
