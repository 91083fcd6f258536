// Stand-in for the Tealium Kotlin SDK's Collect dispatcher (com.tealium:kotlin-collectdispatcher),
// which no registry serves. The Tealium Collect service cannot be reached from here: each event
// is written to the SDK's log instead of being sent.
package com.tealium.collectdispatcher

import com.tealium.core.Dispatcher
import com.tealium.core.DispatcherFactory
import com.tealium.core.Dispatchers
import com.tealium.core.Logger
import com.tealium.core.TealiumConfig
import com.tealium.dispatcher.Dispatch

val Dispatchers.Collect: DispatcherFactory
    get() = DispatcherFactory { config -> CollectDispatcher(config) }

private class CollectDispatcher(private val config: TealiumConfig) : Dispatcher {
    override val name = "CollectDispatcher"

    override fun onDispatchSend(dispatch: Dispatch) {
        Logger.prod(name, "${config.accountName}/${config.profileName}: ${dispatch.payload()}")
    }
}
