// Stand-in for Google Analytics for Firebase (com.google.firebase:firebase-analytics), which no
// registry serves. No analytics server can be reached: while collection is enabled, events and
// screens are written to Logcat with the user id and user properties they belong to.
package com.google.firebase.analytics

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {

    private val userProperties = LinkedHashMap<String, String>()
    private var collectionEnabled = true
    private var userId: String? = null

    @Synchronized
    fun setAnalyticsCollectionEnabled(enabled: Boolean) {
        collectionEnabled = enabled
    }

    @Synchronized
    fun logEvent(name: String, params: Bundle?) {
        if (collectionEnabled) {
            Log.i(TAG, "event $name ${params ?: "{}"} user $userId $userProperties")
        }
    }

    @Synchronized
    fun setCurrentScreen(activity: Activity, screenName: String?, screenClassOverride: String?) {
        if (collectionEnabled) {
            Log.i(TAG, "screen $screenName (${screenClassOverride ?: activity.javaClass.simpleName}) user $userId")
        }
    }

    @Synchronized
    fun setUserId(id: String?) {
        userId = id
    }

    /** A null value removes the property. */
    @Synchronized
    fun setUserProperty(name: String, value: String?) {
        if (value == null) userProperties.remove(name) else userProperties[name] = value
    }

    companion object {
        private const val TAG = "FirebaseAnalytics"

        @Volatile
        private var instance: FirebaseAnalytics? = null

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics =
            instance ?: synchronized(this) { instance ?: FirebaseAnalytics().also { instance = it } }
    }
}
