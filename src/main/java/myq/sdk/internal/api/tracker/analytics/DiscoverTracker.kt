/*
 * Each status update sends one fixed event whose source parameter is always the bottom navigation.
 */
package myq.sdk.internal.api.tracker.analytics

import myq.sdk.internal.api.tracker.Tracker2

internal class DiscoverTracker internal constructor(
    private val tracker: Tracker2
) : StatusListener {

    override fun onStatusUpdate() {
        tracker.trackEvent("discover_myq_selected", mapOf("source" to "bottom nav"))
    }
}
