/*
 * Maps a content view DTO to three analytics properties: screen name, item category and item name.
 */
package myq.sdk.internal.api.tracker.mappers

import myq.sdk.internal.api.tracker.analytics.ContentTracker

internal class ContentViewMapper {
    fun mapContentView(data: ContentTracker.ContentAnalyticsDto): Map<String, String?> {
        return mapOf(
            "content_viewed" to data.FBScreenName,
            "item_category" to data.FBCategory,
            "item_name" to data.FBItem
        )
    }
}
