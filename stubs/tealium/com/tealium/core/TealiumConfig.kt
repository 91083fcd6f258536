// Stand-in for the Tealium Kotlin SDK's TealiumConfig (com.tealium:kotlin-core), which no registry
// serves: the account, profile and environment of one Tealium instance, and the collectors,
// dispatchers and modules it runs. Settings of the optional modules go into options.
package com.tealium.core

import android.app.Application

class TealiumConfig(
    val application: Application,
    val accountName: String,
    val profileName: String,
    val environment: Environment,
    val dataSourceId: String? = null,
    val collectors: Set<CollectorFactory> = emptySet(),
    val dispatchers: Set<DispatcherFactory> = emptySet(),
    val modules: Set<ModuleFactory> = emptySet(),
) {
    val options: MutableMap<String, Any> = mutableMapOf()
}
