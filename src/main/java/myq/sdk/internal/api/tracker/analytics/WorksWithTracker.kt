/*
 * Each message names a partner; the mapper turns that string into parameters, and one fixed
 * works-with-selected event is sent with them.
 */
package myq.sdk.internal.api.tracker.analytics

import myq.sdk.internal.api.tracker.Tracker2
import myq.sdk.internal.api.tracker.mappers.ItemParamsMapper

internal class WorksWithTracker internal constructor(
    private val tracker: Tracker2,
    private val mapper: ItemParamsMapper = ItemParamsMapper()
) : MessageListener {

    override fun onMessage(
        partner: String
    ) {
        val params: Map<String, String> = mapper.toParams(partner)
        tracker.trackEvent("myq_works_with_selected", params)
    }
}
