// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), which no registry
// serves. No report server can be reached: while collection is enabled, log lines and recorded
// exceptions are written to Logcat, each report with the custom keys set so far.
package com.google.firebase.crashlytics

import android.util.Log

class FirebaseCrashlytics private constructor() {

    private val customKeys = LinkedHashMap<String, String>()
    private var collectionEnabled = true

    @Synchronized
    fun setCrashlyticsCollectionEnabled(enabled: Boolean) {
        collectionEnabled = enabled
    }

    /** The real SDK keeps at most 64 custom keys; a known key can always be updated. */
    @Synchronized
    fun setCustomKey(key: String, value: String) {
        if (customKeys.containsKey(key) || customKeys.size < MAX_CUSTOM_KEYS) {
            customKeys[key] = value
        }
    }

    @Synchronized
    fun log(message: String) {
        if (collectionEnabled) {
            Log.i(TAG, message)
        }
    }

    /** A non-fatal report: the exception with the custom keys set so far. */
    @Synchronized
    fun recordException(throwable: Throwable) {
        if (collectionEnabled) {
            Log.w(TAG, "Non-fatal report, keys $customKeys", throwable)
        }
    }

    companion object {
        private const val TAG = "FirebaseCrashlytics"
        private const val MAX_CUSTOM_KEYS = 64

        private val shared by lazy { FirebaseCrashlytics() }

        @JvmStatic
        fun getInstance(): FirebaseCrashlytics = shared
    }
}
