// Stand-in for the Tealium Kotlin SDK's dispatchers (com.tealium:kotlin-core), which no registry
// serves: a dispatcher hands each tracked event on to a Tealium service. The dispatchers are
// extension properties of Dispatchers (com.tealium.collectdispatcher.Collect).
package com.tealium.core

import com.tealium.dispatcher.Dispatch

interface Dispatcher {
    val name: String

    fun onDispatchSend(dispatch: Dispatch)
}

fun interface DispatcherFactory {
    fun create(config: TealiumConfig): Dispatcher
}

object Dispatchers
