// Stand-in for the Kochava SDK's Tracker (com.kochava.base), which no registry serves. The
// Kochava attribution servers cannot be reached from here: events are logged while the tracker
// is configured, a deeplink that is not a Kochava smart link passes through as its own
// destination, and there is no deferred (install) deeplink, so an empty path gives "".
package com.kochava.base

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import org.json.JSONObject

object Tracker {

    private const val TAG = "Kochava"
    private const val SMART_LINK_HOST = "smart.link"

    @Volatile
    private var configuration: Configuration? = null

    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun configure(configuration: Configuration) {
        if (configuration.appGuid.isNullOrEmpty()) {
            Log.w(TAG, "configure: no app GUID, not configured")
            return
        }
        this.configuration = configuration
    }

    @JvmStatic
    fun isConfigured(): Boolean = configuration != null

    /** Stops the tracker; [deleteData] is for the data kept on the device, of which there is none here. */
    @JvmStatic
    fun unConfigure(deleteData: Boolean) {
        configuration = null
    }

    @JvmStatic
    fun sendEvent(event: Event) {
        val current = configuration
        if (current == null) {
            Log.w(TAG, "sendEvent ${event.eventName}: not configured, dropped")
            return
        }
        if (current.logLevel <= Log.INFO) {
            Log.println(maxOf(current.logLevel, Log.VERBOSE), TAG, "event ${event.eventName} ${event.data}")
        }
    }

    /**
     * Hands the listener the deeplink's destination on the main thread. A smart link would need
     * the Kochava servers, so it resolves to no destination once the time limit has passed.
     */
    @JvmStatic
    fun processDeeplink(path: String, timeoutSeconds: Double, listener: DeeplinkProcessedListener) {
        val isSmartLink = path.contains(SMART_LINK_HOST)
        if (path.isEmpty() || isSmartLink) {
            mainHandler.postDelayed({ listener.onDeeplinkProcessed(Deeplink("")) }, (timeoutSeconds * 1000).toLong())
        } else {
            mainHandler.post { listener.onDeeplinkProcessed(Deeplink(path)) }
        }
    }

    class Configuration(context: Context) {
        internal val context: Context = context.applicationContext
        internal var appGuid: String? = null
        internal var logLevel: Int = Log.INFO

        fun setAppGuid(appGuid: String): Configuration = apply { this.appGuid = appGuid }

        fun setLogLevel(logLevel: Int): Configuration = apply { this.logLevel = logLevel }
    }

    class Event(internal val eventName: String) {
        internal val data = JSONObject()

        fun addCustom(key: String, value: String): Event = apply { data.put(key, value) }

        fun setName(name: String): Event = apply { data.put("name", name) }
    }
}
