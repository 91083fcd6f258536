// Stand-in for the Tealium Kotlin SDK's AppCollector (com.tealium:kotlin-core), which no registry
// serves: adds the app's package, name and version to each event.
package com.tealium.core.collection

import com.tealium.core.Collector
import com.tealium.core.CollectorFactory
import com.tealium.core.Collectors
import com.tealium.core.TealiumConfig

val Collectors.App: CollectorFactory
    get() = CollectorFactory { config -> AppCollector(config) }

private class AppCollector(private val config: TealiumConfig) : Collector {
    override val name = "AppData"

    @Suppress("DEPRECATION")
    override fun collect(): Map<String, Any> {
        val context = config.application
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        return mapOf(
            "app_rdns" to context.packageName,
            "app_name" to context.applicationInfo.loadLabel(context.packageManager).toString(),
            "app_version" to (info.versionName ?: ""),
            "app_build" to info.versionCode.toString(),
        )
    }
}
