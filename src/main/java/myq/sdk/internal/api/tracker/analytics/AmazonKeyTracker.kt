/*
 * Forwards each SetupListener callback to Tracker2 as one event with no parameters, each callback
 * with its own fixed event name from the companion object.
 */
package myq.sdk.internal.api.tracker.analytics

import myq.sdk.internal.api.tracker.Tracker2

internal class AmazonKeyTracker(
    private val tracker: Tracker2,
) : SetupListener {
    override fun onConnected() {
        tracker.trackEvent(EVENT_NAME_ENTER)
    }

    override fun onDisconnected() {
        tracker.trackEvent(EVENT_NAME_ERROR)
    }

    override fun onError() {
        tracker.trackEvent(EVENT_NAME_EXIT)
    }

    private companion object {
        private const val EVENT_NAME_ENTER = "amazon_key_promo"
        private const val EVENT_NAME_ERROR = "amazon_key_linked"
        private const val EVENT_NAME_EXIT = "amazon_key_complete"
    }
}
