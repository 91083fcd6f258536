// Stand-in for the Tealium Kotlin SDK's Tealium (com.tealium:kotlin-core), which no registry
// serves: one named instance. track() adds the data layer, the collectors' data and the visitor id
// to the event and hands it to each dispatcher; the trace id joins the data layer as cp.trace_id.
package com.tealium.core

import com.tealium.core.messaging.EventRouter
import com.tealium.core.messaging.Subscribable
import com.tealium.core.persistence.DataLayer
import com.tealium.core.persistence.PreferencesDataLayer
import com.tealium.dispatcher.Dispatch
import java.util.UUID

class Tealium private constructor(val key: String, val config: TealiumConfig) {

    private val eventRouter = EventRouter()
    private val collectors: List<Collector> = config.collectors.map { it.create(config) }
    private val dispatchers: List<Dispatcher> = config.dispatchers.map { it.create(config) }

    val dataLayer: DataLayer = PreferencesDataLayer(config.application, "${config.accountName}.${config.profileName}.$key")
    val events: Subscribable get() = eventRouter
    val modules: List<Module>

    val visitorId: String
        get() = dataLayer.getString(VISITOR_ID_KEY) ?: newVisitorId()

    init {
        modules = config.modules.map { it.create(this) }
    }

    fun track(dispatch: Dispatch) {
        dispatch.addAll(dataLayer.all())
        collectors.forEach { dispatch.addAll(it.collect()) }
        dispatch.addAll(
            mapOf(
                "tealium_account" to config.accountName,
                "tealium_profile" to config.profileName,
                "tealium_environment" to config.environment.environment,
                "tealium_visitor_id" to visitorId,
            ) + (config.dataSourceId?.let { mapOf("tealium_datasource" to it) } ?: emptyMap())
        )
        Logger.dev(TAG, "track ${dispatch.payload()}")
        dispatchers.forEach { it.onDispatchSend(dispatch) }
    }

    /** Events carry the trace id (cp.trace_id) from now on. */
    fun joinTrace(id: String) {
        dataLayer.putString(TRACE_ID_KEY, id)
    }

    /** Events no longer carry a trace id. */
    fun leaveTrace() {
        dataLayer.remove(TRACE_ID_KEY)
    }

    private fun newVisitorId(): String =
        UUID.randomUUID().toString().replace("-", "").also { dataLayer.putString(VISITOR_ID_KEY, it) }

    companion object {
        private const val TAG = "Tealium"
        private const val VISITOR_ID_KEY = "tealium_visitor_id"
        private const val TRACE_ID_KEY = "cp.trace_id"

        /** Makes the instance named [name] and calls [onReady] with it. */
        @JvmStatic
        fun create(name: String, config: TealiumConfig, onReady: ((Tealium) -> Unit)? = null): Tealium {
            val tealium = Tealium(name, config)
            onReady?.invoke(tealium)
            return tealium
        }
    }
}
