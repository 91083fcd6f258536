// Stand-in for the Tealium Kotlin SDK's modules (com.tealium:kotlin-core), which no registry
// serves: optional parts of an instance (com.tealium.visitorservice.VisitorService) made when the
// instance is created.
package com.tealium.core

interface Module {
    val name: String
}

fun interface ModuleFactory {
    fun create(tealium: Tealium): Module
}

object Modules
