/*
 * Turns app lifecycle callbacks into APP_STATE analytics events, each carrying only an event name
 * under the KEY_NAME parameter. Kill and minimize map one-to-one to events. Network changes are
 * logged as a gain or a loss from this object's own flag, not from any reading of the device's
 * connectivity.
 */
package myq.sdk.internal.api.tracker.other

import android.os.Bundle
import myq.sdk.data.model.analytics.AnalyticsEvents.AnalyticsEvent
import myq.sdk.internal.api.analytics.AnalyticsTracker
import myq.sdk.internal.api.tracker.other.AppLifecycleTracker.AppLifecycleEvent
import myq.sdk.internal.api.tracker.other.AppLifecycleTracker.AppLifecycleParam

class AppStateTracker(private val tracker: AnalyticsTracker): AppLifecycleTracker {

    /**
     * Starts false, so the first change logged is a gain. Each change flips the flag, so gains
     * and losses alternate.
     */
    private var networkConnected = false

    /**
     * Builds a fresh bundle on each call, so no parameters carry over from one event to the next.
     */
    private fun track(event: AppLifecycleEvent) {
        Bundle().apply {
            putString(AppLifecycleParam.KEY_NAME.value, event.value)
        }.also {
            tracker.logEventWithBundle(AnalyticsEvent.APP_STATE, it)
        }
    }

    override fun trackAppKilled() {
        track(AppLifecycleEvent.APP_KILLED)
    }

    override fun trackAppMinimized() {
        track(AppLifecycleEvent.APP_MINIMIZED)
    }

    override fun trackNetworkChange() {
        if (networkConnected) {
            track(AppLifecycleEvent.LOST_NETWORK_CONNECTION)
            networkConnected = false
        } else {
            track(AppLifecycleEvent.GAINED_NETWORK_CONNECTION)
            networkConnected = true
        }
    }
}
