/*
 * Builds the TealiumConfig for TealiumCdpTracker.init from the server environment in CdpConfig.
 * PROD picks the main profile, its data source and silent logging; any other environment picks the
 * test profile, its data source and developer logging. Both share the same collector, dispatcher
 * and module sets, turn off the consent manager and refresh the visitor profile every ten seconds.
 */
package myq.sdk.common.misc.features.analytics.tealium

import android.app.Application
import com.tealium.collectdispatcher.Collect
import com.tealium.core.CollectorFactory
import com.tealium.core.Collectors
import com.tealium.core.DispatcherFactory
import com.tealium.core.Dispatchers
import com.tealium.core.Environment
import com.tealium.core.LogLevel
import com.tealium.core.Logger
import com.tealium.core.ModuleFactory
import com.tealium.core.Modules
import com.tealium.core.TealiumConfig
import com.tealium.core.collection.App
import com.tealium.core.collection.Connectivity
import com.tealium.core.collection.Device
import com.tealium.core.consent.consentManagerEnabled
import com.tealium.visitorservice.VisitorService
import com.tealium.visitorservice.visitorServiceRefreshInterval
import java.util.concurrent.TimeUnit
import myq.sdk.common.misc.features.analytics.cdp.CdpConsent.CdpConfig
import myq.sdk.common.misc.features.login.ui.configuration.ServerEnvironment

class TealiumConfigurator {

    private fun isProd(cdpConfig: CdpConfig): Boolean = cdpConfig.environment == ServerEnvironment.PROD

    fun createInstance(appContext: Application, cdpConfig: CdpConfig): TealiumConfig {
        val logLevel = if (isProd(cdpConfig)) LogLevel.SILENT else LogLevel.DEV
        // Logger.logLevel is set globally on each call, before the config exists, so the last call
        // decides the level.
        Logger.logLevel = logLevel

        val config = when {
            isProd(cdpConfig) -> TealiumConfig(
                appContext,
                "YOUR_TEALIUM_ACCOUNT",
                "main",
                Environment.PROD,
                "YOUR_PROD_DATA_SOURCE_ID",
                collectors,
                dispatchers,
                visitorServices
            )

            else -> TealiumConfig(
                appContext,
                "YOUR_TEALIUM_ACCOUNT",
                "test",
                Environment.PROD,
                "YOUR_TEST_DATA_SOURCE_ID",
                collectors,
                dispatchers,
                visitorServices
            )
        }

        // With the consent manager off, consent is carried only as the data-layer value that
        // TealiumCdpTracker writes.
        config.consentManagerEnabled = false
        // 10 seconds becomes 10000 ms, the interval for refreshing the visitor profile that drives
        // the visitor-updated listener.
        config.visitorServiceRefreshInterval = TimeUnit.SECONDS.toMillis(10)

        return config
    }

    companion object {
        private val collectors: MutableSet<CollectorFactory> = mutableSetOf(
            Collectors.App,
            Collectors.Connectivity,
            Collectors.Device
        )
        private val dispatchers: MutableSet<DispatcherFactory> = mutableSetOf(Dispatchers.Collect)
        private val visitorServices: MutableSet<ModuleFactory> = mutableSetOf(Modules.VisitorService)
    }
}
