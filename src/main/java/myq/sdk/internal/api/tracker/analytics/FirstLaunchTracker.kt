package myq.sdk.internal.api.tracker.analytics

import android.util.Log
import myq.sdk.internal.api.tracker.Tracker2

internal class FirstLaunchTracker(
    private val tracker: Tracker2,
) : ConnectionListener {
    /**
     * Sent on every onFirstLaunch call, with a null parameter map.
     */
    override fun onFirstLaunch() {
        Log.d("MCDP", "tracking first launch")
        tracker.trackEvent(EVENT_NAME, null)
    }

    private companion object {
        private const val EVENT_NAME = "myq_app_first_load"
    }
}
