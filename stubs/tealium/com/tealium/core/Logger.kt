// Stand-in for the Tealium Kotlin SDK's Logger (com.tealium:kotlin-core), which no registry
// serves: writes the SDK's messages to Logcat when they are at or above Logger.logLevel.
package com.tealium.core

import android.util.Log

class Logger private constructor() {

    companion object {
        private const val TAG = "Tealium"

        @JvmStatic
        var logLevel: LogLevel = LogLevel.PROD

        fun dev(tag: String, message: String) {
            if (logLevel.level <= LogLevel.DEV.level) Log.d(TAG, "$tag: $message")
        }

        fun prod(tag: String, message: String) {
            if (logLevel.level <= LogLevel.PROD.level) Log.i(TAG, "$tag: $message")
        }
    }
}
