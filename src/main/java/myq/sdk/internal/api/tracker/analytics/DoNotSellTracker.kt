/*
 * Reports the do-not-sell preference. Each toggle change sends its Boolean under the do_not_sell
 * key, and finishing sends a save event with no parameters.
 */
package myq.sdk.internal.api.tracker.analytics

import myq.sdk.internal.api.tracker.Tracker2

internal class DoNotSellTracker(
    private val tracker: Tracker2,
) : ToggleListener {
    override fun onToggleChanged(value: Boolean) {
        tracker.trackEvent(EVENT_NAME_TOGGLED, mapOf("do_not_sell" to value))
    }

    override fun onToggleDone() {
        tracker.trackEvent(EVENT_NAME_SETTINGS_ITEM_SAVED)
    }

    private companion object {
        private const val EVENT_NAME_TOGGLED = "myq_do_not_sell_selected"
        private const val EVENT_NAME_SETTINGS_ITEM_SAVED = "myq_edit_preference_save"
    }
}
