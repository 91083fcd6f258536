/*
 * Base class for the config loaders. It holds one FirebaseRemoteConfig set by setFirebaseConfig
 * and wraps key reads so that, before a config is set, booleans read as false and strings as null.
 */
package myq.sdk.common.misc.helpers

import com.veldetro.utility.helpers.Logger
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.util.IllegalFormatException

open class RemoteConfigHelper {
    private var firebaseConfig: FirebaseRemoteConfig? = null
    fun getBoolean(key: String): Boolean {
        return if (firebaseConfig != null) firebaseConfig!!.getBoolean(key) else false
    }

    fun getString(key: String): String? {
        return if (firebaseConfig != null) firebaseConfig!!.getString(key) else null
    }

    /**
     * Throws IllegalArgumentException for null or empty input; otherwise returns the value as
     * non-null.
     */
    protected fun requireNonEmpty(value: String?): String {
        requireNotNull(value)
        require(value.isNotEmpty()) { "Required value was empty." }
        return value
    }

    fun setFirebaseConfig(firebaseConfig: FirebaseRemoteConfig?) {
        this.firebaseConfig = firebaseConfig
    }

    companion object {
        /**
         * Fills the index into the pattern. On an IllegalFormatException it logs the message and
         * returns an empty string.
         */
        fun formatIndexed(string: String, index: Int): String {
            var formatted = ""
            try {
                formatted = String.format(string, index)
            } catch (e: IllegalFormatException) {
                Logger.errorMessage(e.message ?: "")
            }
            return formatted
        }
    }
}
