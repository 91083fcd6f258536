package myq.sdk.common.misc.features.analytics.tealium

import android.app.Application
import com.tealium.core.persistence.a
import com.tealium.core.s
import com.tealium.dispatcher.d
import com.tealium.visitorservice.g
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.features.analytics.cdp.CdpConsent
import myq.sdk.common.misc.features.analytics.cdp.CdpConsent.CdpConfig
import myq.sdk.external.api.AnalyticsApi

class TealiumCdpTracker(
    private val tealiumConfigurator: TealiumConfigurator,
    private val audienceIntegrator: AudienceIntegrator,
    private val trackerApi: AnalyticsApi = ApiRegistry.trackerApi
) : CdpConsent {
    /**
     * Until init succeeds, calls through the instance do nothing: hasKey and isTraceId return
     * false, and getTraceId returns an empty string.
     */
    private var instance: s? = null
    /**
     * Defaults to granted. A setConsent call before init decides the value written when the
     * instance is built.
     */
    private var consentGranted: Boolean = true

    @Synchronized
    fun init(appContext: Application, cdpConfig: CdpConfig) {
        // Only the first init builds an instance. Later calls are ignored, even with a different
        // config.
        if (instance != null) return
        instance = s.G.a("myq_tealium_instance", tealiumConfigurator.createInstance(appContext, cdpConfig)) {
            // saving consent in the builder block
            a.a_2.b(it.l(), CONSENT_KEY, consentGranted, null, 4, null)

            it.m().a(object : g {
                override fun p(visitorProfile: com.tealium.visitorservice.c) {
                    audienceIntegrator.integrate(cdpConfig, visitorProfile) { key, value ->
                        trackerApi.setUserProperty(key, value)
                    }
                }
            })
        }
    }

    fun clear() {
        instance?.l()?.clear()
    }

    fun hasKey(key: String) = instance?.l()?.B(key) != null
    fun isTraceId(traceId: String) = instance?.l()?.b(CP_TRACE_ID) == traceId
    fun reset() {
        instance?.q()
    }

    fun sendUserProperties(data: Map<String, String>) {
        for (keyValue in data) {
            instance?.l()?.let { a.a_2.c(it, keyValue.key, keyValue.value, null, 4, null) }
        }
        // the consent value is stored again together with the user properties
        instance?.l()?.let { a.a_2.b(it, CONSENT_KEY, consentGranted, null, 4, null) }
    }

    fun getTraceId(): String = (instance?.l()?.B(CP_TRACE_ID)).orEmpty()
    fun setTraceId(traceId: String) {
        instance?.p(traceId)
    }

    /**
     * If the instance exists, the value is written at once. Otherwise it is kept and written by
     * init.
     */
    override fun setConsent(modeConsoleLog: Boolean) {
        this.consentGranted = modeConsoleLog
        instance?.l()?.let { a.a_2.b(it, CONSENT_KEY, consentGranted, null, 4, null) }
    }

    fun trackEvent(eventName: String, data: Map<String, Any?>?) {
        instance?.r(d(eventName, data))
    }

    companion object {
        const val CP_TRACE_ID = "cp.trace_id"
        const val CONSENT_KEY = "consent_preference"
    }
}
