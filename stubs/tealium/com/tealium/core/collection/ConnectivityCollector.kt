// Stand-in for the Tealium Kotlin SDK's ConnectivityCollector (com.tealium:kotlin-core), which no
// registry serves: adds whether the device is online, and over what, to each event.
package com.tealium.core.collection

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.tealium.core.Collector
import com.tealium.core.CollectorFactory
import com.tealium.core.Collectors
import com.tealium.core.TealiumConfig

val Collectors.Connectivity: CollectorFactory
    get() = CollectorFactory { config -> ConnectivityCollector(config) }

private class ConnectivityCollector(private val config: TealiumConfig) : Collector {
    override val name = "ConnectivityData"

    override fun collect(): Map<String, Any> {
        val manager = config.application.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val capabilities = manager?.activeNetwork?.let { manager.getNetworkCapabilities(it) }
        val type = when {
            capabilities == null -> "none"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "cellular"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
            else -> "unknown"
        }
        return mapOf("device_connected" to (capabilities != null), "connection_type" to type)
    }
}
