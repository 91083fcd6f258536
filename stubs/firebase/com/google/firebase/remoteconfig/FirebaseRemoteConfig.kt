// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which no registry
// serves. The config server's values are the data file stubs/firebase/remote-config.json (key to
// value): a fetch activates them, as the service's answer would be; a key they lack answers the
// default value that the app set with setDefaultsAsync, or the static default (false, "").
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.File
import org.json.JSONObject

class FirebaseRemoteConfig private constructor() {

    private val defaults = HashMap<String, String>()
    private val activated = HashMap<String, String>()

    @Synchronized
    fun setDefaultsAsync(defaults: Map<String, Any>): Task<Void> {
        this.defaults.clear()
        for ((key, value) in defaults) {
            this.defaults[key] = if (value is ByteArray) String(value) else value.toString()
        }
        return Tasks.forResult(null)
    }

    /** Fetches the data file's values and activates them: true when they differ from the active ones. */
    @Synchronized
    fun fetchAndActivate(): Task<Boolean> {
        val file = File(VALUES_FILE)
        if (!file.isFile) {
            return Tasks.forResult(false)
        }
        val values = JSONObject(file.readText())
        val fetched = values.keys().asSequence().associateWith { values.get(it).toString() }
        val changed = fetched != activated
        activated.clear()
        activated.putAll(fetched)
        return Tasks.forResult(changed)
    }

    private fun value(key: String): String? = activated[key] ?: defaults[key]

    @Synchronized
    fun getString(key: String): String = value(key) ?: DEFAULT_VALUE_FOR_STRING

    /** Read as the real SDK reads a string value: 1/true/t/yes/y/on, 0/false/f/no/n/off/empty. */
    @Synchronized
    fun getBoolean(key: String): Boolean {
        val value = value(key) ?: return DEFAULT_VALUE_FOR_BOOLEAN
        return when {
            TRUE_PATTERN.matches(value) -> true
            FALSE_PATTERN.matches(value) -> false
            else -> DEFAULT_VALUE_FOR_BOOLEAN
        }
    }

    companion object {
        const val DEFAULT_VALUE_FOR_BOOLEAN = false
        const val DEFAULT_VALUE_FOR_STRING = ""

        /** The config server's values, as the project's runs and tests find them. */
        private const val VALUES_FILE = "stubs/firebase/remote-config.json"

        private val TRUE_PATTERN = Regex("^(1|true|t|yes|y|on)$", RegexOption.IGNORE_CASE)
        private val FALSE_PATTERN = Regex("^(0|false|f|no|n|off|)$", RegexOption.IGNORE_CASE)

        private val shared by lazy { FirebaseRemoteConfig() }

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = shared
    }
}
