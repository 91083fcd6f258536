// Stand-in for the Tealium Kotlin SDK's collectors (com.tealium:kotlin-core), which no registry
// serves: a collector adds its data (app, device, connectivity, ...) to every tracked event. The
// collectors themselves are extension properties of Collectors in com.tealium.core.collection.
package com.tealium.core

interface Collector {
    val name: String

    fun collect(): Map<String, Any>
}

fun interface CollectorFactory {
    fun create(config: TealiumConfig): Collector
}

object Collectors
