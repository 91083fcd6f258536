package myq.sdk.common.misc.features.analytics.tealium

import android.app.Application
import com.tealium.core.collection.d
import com.tealium.core.collection.f
import com.tealium.core.consent.i
import com.tealium.core.e
import com.tealium.core.g
import com.tealium.core.k
import com.tealium.core.l
import com.tealium.core.o
import com.tealium.core.q
import com.tealium.core.t
import java.util.concurrent.TimeUnit
import myq.sdk.common.misc.features.analytics.cdp.CdpConsent.CdpConfig
import myq.sdk.common.misc.features.login.ui.configuration.ServerEnvironment

class TealiumConfigurator {

    /**
     * Only PROD counts as production; every other environment gets the test profile and the DEV
     * level.
     */
    private fun isProd(cdpConfig: CdpConfig): Boolean = cdpConfig.environment == ServerEnvironment.PROD

    fun createInstance(appContext: Application, cdpConfig: CdpConfig): t {
        val logLevel = if (isProd(cdpConfig)) k.SILENT else k.DEV
        l.c_3.h(logLevel)

        // The two branches differ only in the profile name and data source id; the account and
        // other arguments are shared.
        val config = when {
            isProd(cdpConfig) -> t(
                appContext,
                "YOUR_TEALIUM_ACCOUNT",
                "main",
                g.PROD,
                "YOUR_PROD_DATA_SOURCE_ID",
                collectors,
                dispatchers,
                visitorServices
            )

            else -> t(
                appContext,
                "YOUR_TEALIUM_ACCOUNT",
                "test",
                g.PROD,
                "YOUR_TEST_DATA_SOURCE_ID",
                collectors,
                dispatchers,
                visitorServices
            )
        }

        i.f(config, false)
        // Ten seconds, passed as 10000 milliseconds.
        com.tealium.visitorservice.b.c(config, TimeUnit.SECONDS.toMillis(10))

        return config
    }

    /**
     * These sets are shared, so every instance built here gets the same collectors, dispatchers
     * and visitor services.
     */
    companion object {
        private val collectors: Set<com.tealium.core.b> = setOf(
            com.tealium.core.collection.b.a(com.tealium.core.c.b),
            d.a(com.tealium.core.c.b),
            f.a(com.tealium.core.c.b)
        )
        private val dispatchers: Set<com.tealium.core.d> = setOf(com.tealium.collectdispatcher.b.a(e.a))
        private val visitorServices: Set<o> = setOf(com.tealium.visitorservice.f.a(q.a))
    }
}
