/*
 * Wraps Firebase Analytics in one tracker shared across the process. The first
 * getInstance(context, config) call builds it and switches collection on, and later callers get
 * the same object. Events must pass the allowlist before they reach Firebase, while screen, user
 * id and user property calls go straight through.
 */
package com.veldetro.utility.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

class AnalyticsTracker private constructor (context: Context, private val config: EventAllowlist) {

    private val firebase = FirebaseAnalytics.getInstance(context)
    private val noneValue = "none"
    private val screenNameKey = "screen_name"
    private val timingEventName = "timing"

    companion object {

        /**
         * Volatile so that other threads reading without the lock see a tracker published inside
         * the synchronized block.
         */
        @Volatile private var instance: AnalyticsTracker? = null

        fun getInstance(): AnalyticsTracker? {
            return instance
        }

        private fun setInstance(instance: AnalyticsTracker) {
            AnalyticsTracker.instance = instance
        }

        /**
         * Double-checked creation: only the first call's context and config are used, and later
         * calls get the existing tracker whatever they pass.
         */
        fun getInstance(context: Context, config: EventAllowlist): AnalyticsTracker {
            var temp = getInstance()
            temp ?: synchronized(this) {
                temp = getInstance() ?: AnalyticsTracker(context, config).also { setInstance(it) }
            }
            return temp!!
        }

    }

    init {
        with (firebase) { setAnalyticsCollectionEnabled(true) }
    }

    private fun isUnfiltered(): Boolean {
        return config.allowedEvents.isEmpty()
    }

    /**
     * An empty allowlist lets every event through; otherwise only names in the set are logged, and
     * other names are dropped without notice.
     */
    fun logEvent(event: String, params: Bundle) {
        if (isUnfiltered() || config.allowedEvents.contains(event)) {
            // Inside with, firebase is the innermost receiver, so this call goes to
            // FirebaseAnalytics and not back into this method.
            with (firebase) { this.logEvent(event, params) }
        }
    }

    fun setCurrentScreen(activity: Activity, screenName: String?, screenClass: String?) {
        with (firebase) { setCurrentScreen(activity, screenName, screenClass) }
    }

    fun setUserId(userId: String?) {
        with (firebase) { setUserId(userId) }
    }

    fun setUserProperty(property: String, value: String?) {
        with (firebase) { setUserProperty(property, value) }
    }

}
