// Stand-in for the Tealium Kotlin SDK's visitor service (com.tealium:kotlin-visitorservice), which
// no registry serves. The visitor profile server cannot be reached from here, so no profile comes
// in and VisitorUpdatedListeners are never called; the module keeps the refresh interval set.
package com.tealium.visitorservice

import com.tealium.core.Module
import com.tealium.core.ModuleFactory
import com.tealium.core.Modules
import com.tealium.core.Tealium
import com.tealium.core.TealiumConfig
import com.tealium.core.messaging.ExternalListener

private const val VISITOR_SERVICE_REFRESH_INTERVAL = "visitor_service_refresh_interval"

var TealiumConfig.visitorServiceRefreshInterval: Long?
    get() = options[VISITOR_SERVICE_REFRESH_INTERVAL] as? Long
    set(value) {
        if (value == null) options.remove(VISITOR_SERVICE_REFRESH_INTERVAL) else options[VISITOR_SERVICE_REFRESH_INTERVAL] = value
    }

val Modules.VisitorService: ModuleFactory
    get() = ModuleFactory { tealium -> VisitorService(tealium) }

interface VisitorUpdatedListener : ExternalListener {
    fun onVisitorUpdated(visitorProfile: VisitorProfile)
}

class VisitorService internal constructor(private val tealium: Tealium) : Module {
    override val name = "VisitorService"

    val refreshInterval: Long? = tealium.config.visitorServiceRefreshInterval
}
