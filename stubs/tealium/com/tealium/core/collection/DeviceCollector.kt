// Stand-in for the Tealium Kotlin SDK's DeviceCollector (com.tealium:kotlin-core), which no
// registry serves: adds the device's model, maker, OS version and language to each event.
package com.tealium.core.collection

import android.os.Build
import com.tealium.core.Collector
import com.tealium.core.CollectorFactory
import com.tealium.core.Collectors
import java.util.Locale

val Collectors.Device: CollectorFactory
    get() = CollectorFactory { DeviceCollector() }

private class DeviceCollector : Collector {
    override val name = "DeviceData"

    override fun collect(): Map<String, Any> = mapOf(
        "device" to "${Build.MANUFACTURER} ${Build.MODEL}",
        "device_model" to Build.MODEL,
        "device_manufacturer" to Build.MANUFACTURER,
        "device_os_version" to Build.VERSION.RELEASE,
        "device_language" to Locale.getDefault().toLanguageTag(),
        "origin" to "mobile",
        "platform" to "android",
    )
}
