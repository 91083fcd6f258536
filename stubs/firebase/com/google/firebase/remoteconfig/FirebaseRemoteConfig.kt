// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which no registry
// serves. There is no config server here: every key answers the default value that the app set
// with setDefaultsAsync, or the static default (false, "") when the app set none.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseRemoteConfig private constructor() {

    private val defaults = HashMap<String, String>()

    @Synchronized
    fun setDefaultsAsync(defaults: Map<String, Any>): Task<Void> {
        this.defaults.clear()
        for ((key, value) in defaults) {
            this.defaults[key] = if (value is ByteArray) String(value) else value.toString()
        }
        return Tasks.forResult(null)
    }

    /** No config server can be reached: nothing new is fetched, so nothing is activated. */
    fun fetchAndActivate(): Task<Boolean> = Tasks.forResult(false)

    @Synchronized
    fun getString(key: String): String = defaults[key] ?: DEFAULT_VALUE_FOR_STRING

    /** Read as the real SDK reads a string value: 1/true/t/yes/y/on, 0/false/f/no/n/off/empty. */
    @Synchronized
    fun getBoolean(key: String): Boolean {
        val value = defaults[key] ?: return DEFAULT_VALUE_FOR_BOOLEAN
        return when {
            TRUE_PATTERN.matches(value) -> true
            FALSE_PATTERN.matches(value) -> false
            else -> DEFAULT_VALUE_FOR_BOOLEAN
        }
    }

    companion object {
        const val DEFAULT_VALUE_FOR_BOOLEAN = false
        const val DEFAULT_VALUE_FOR_STRING = ""

        private val TRUE_PATTERN = Regex("^(1|true|t|yes|y|on)$", RegexOption.IGNORE_CASE)
        private val FALSE_PATTERN = Regex("^(0|false|f|no|n|off|)$", RegexOption.IGNORE_CASE)

        private val shared by lazy { FirebaseRemoteConfig() }

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = shared
    }
}
