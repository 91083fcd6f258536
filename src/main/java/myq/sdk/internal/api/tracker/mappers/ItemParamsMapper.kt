/*
 * Builds item parameters for analytics, always filing the given name under the WORKS_WITH_MYQ
 * category value.
 */
package myq.sdk.internal.api.tracker.mappers

import myq.sdk.data.model.analytics.AnalyticsEvents

internal class ItemParamsMapper {
    fun toParams(data: String): Map<String, String> {
        return mapOf(
            "item_category" to AnalyticsEvents.AnalyticsCategory.WORKS_WITH_MYQ.value,
            "item_name" to data
        )
    }
}
