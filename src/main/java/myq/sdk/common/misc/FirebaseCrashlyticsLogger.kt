/*
 * Turns ResponseCallback events into Firebase Crashlytics calls: API errors and exceptions are
 * recorded with network status attached as custom keys, and error codes become log lines. The
 * enabled flag, set through onLoadingChanged, gates every recording path, and onComplete passes
 * that flag to Crashlytics collection.
 */
package myq.sdk.common.misc

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import myq.sdk.data.model.errors.ApiError

class FirebaseCrashlyticsLogger(
    private val firebase: FirebaseCrashlytics = FirebaseCrashlytics.getInstance(),
    private val networkDiagnosticsHelper: NetworkStatus = NetworkStatus(MyQTools.application.applicationContext),
) : ResponseCallback {

    private val logTag: String = "MyQCrashlytics"
    private val logLevels: List<String> = listOf("V", "D", "I", "W", "E")
    /**
     * Starts true, so events are recorded until onLoadingChanged(false) arrives.
     */
    private var enabled: Boolean = true

    private fun addNetworkDiagnosticKeys() {
        networkDiagnosticsHelper.collectNetworkStatus().forEach { (key, value) ->
            firebase.setCustomKey(key, value.toString())
        }
    }

    override fun onComplete() {
        firebase.setCrashlyticsCollectionEnabled(enabled)
    }

    override fun onApiError(error: ApiError) {
        if (enabled) {
            // Keys are set before recordException so they are attached to this report.
            addErrorKeys(error = error)
            addNetworkDiagnosticKeys()
            firebase.recordException(error.throwable)
        }
    }

    override fun onLoadingChanged(enabled: Boolean) {
        this.enabled = enabled
    }

    override fun onErrorCode(code: Int, tag: String, msg: String) {
        if (enabled) {
            // Android's Log.VERBOSE is 2, so code 2 maps to "V" and 6 (ERROR) to "E". Code 7
            // (ASSERT), or any other value outside 2..6, falls back to "D".
            val logLevel = logLevels.getOrElse(index = code - Log.VERBOSE) { "D" }
            firebase.log("$logLevel/$tag $msg")
        }
    }

    override fun onException(throwable: Throwable) {
        if (enabled) {
            addNetworkDiagnosticKeys()
            // Unlike onApiError, no error-detail keys are added here, only network status.
            firebase.recordException(throwable)
        }
    }

    /**
     * Add error details as custom keys.
     */
    fun addErrorKeys(error: ApiError) {
        if (enabled) {
            error.details.forEach { (key, value) -> firebase.setCustomKey(key, value) }
        }
    }
}
