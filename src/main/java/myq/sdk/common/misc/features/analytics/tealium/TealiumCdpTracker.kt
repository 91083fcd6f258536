/*
 * Sends analytics through one Tealium instance that init creates once. Until then, every other
 * method does nothing, returns false or returns an empty string. The consent flag lives in
 * consentGranted and is written to the data layer at creation, on setConsent and after each
 * sendUserProperties, so the stored value follows the latest flag. Visitor profile updates go to
 * audienceIntegrator, and the key/value pairs it produces become user properties on trackerApi.
 */
package myq.sdk.common.misc.features.analytics.tealium

import android.app.Application
import com.tealium.core.Tealium
import com.tealium.dispatcher.TealiumEvent
import com.tealium.visitorservice.VisitorProfile
import com.tealium.visitorservice.VisitorUpdatedListener
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.features.analytics.cdp.CdpConsent
import myq.sdk.common.misc.features.analytics.cdp.CdpConsent.CdpConfig
import myq.sdk.external.api.AnalyticsApi

class TealiumCdpTracker(
    private val tealiumConfigurator: TealiumConfigurator,
    private val audienceIntegrator: TealiumConsentProvider,
    private val trackerApi: AnalyticsApi = ApiRegistry.trackerApi
) : CdpConsent {
    private var instance: Tealium? = null
    /**
     * Defaults to granted; a setConsent call made before init is kept here and written into the
     * data layer by the builder block.
     */
    private var consentGranted: Boolean = true

    @Synchronized
    fun init(appContext: Application, cdpConfig: CdpConfig) {
        // Later calls return at once, so the configuration and visitor listener are set up only
        // once; @Synchronized keeps two threads from both creating an instance.
        if (instance != null) return
        instance = Tealium.create("myq_tealium_instance", tealiumConfigurator.createInstance(appContext, cdpConfig)) {
            // saving consent in the builder block
            it.dataLayer.putBoolean(CONSENT_KEY, consentGranted)

            it.events.subscribe(object : VisitorUpdatedListener {
                override fun onVisitorUpdated(visitorProfile: VisitorProfile) {
                    audienceIntegrator.integrate(cdpConfig, visitorProfile) { key, value ->
                        trackerApi.setUserProperty(key, value)
                    }
                }
            })
        }
    }

    fun clear() {
        instance?.dataLayer?.clear()
    }

    fun hasKey(key: String) = instance?.dataLayer?.get(key) != null
    /**
     * False before init, since a null stored value never equals a non-null traceId.
     */
    fun isTraceId(traceId: String) = instance?.dataLayer?.getString(CP_TRACE_ID) == traceId
    fun reset() {
        instance?.leaveTrace()
    }

    fun sendUserProperties(data: Map<String, String>) {
        for (keyValue in data) {
            instance?.dataLayer?.putString(keyValue.key, keyValue.value)
        }
        // the consent value is stored again together with the user properties
        instance?.dataLayer?.putBoolean(CONSENT_KEY, consentGranted)
    }

    fun getTraceId(): String = (instance?.dataLayer?.getString(CP_TRACE_ID)).orEmpty()
    fun setTraceId(traceId: String) {
        instance?.joinTrace(traceId)
    }

    override fun setConsent(isConsentGranted: Boolean) {
        this.consentGranted = isConsentGranted
        instance?.dataLayer?.putBoolean(CONSENT_KEY, consentGranted)
    }

    fun trackEvent(eventName: String, data: Map<String, Any?>?) {
        instance?.track(TealiumEvent(eventName, data))
    }

    companion object {
        const val CP_TRACE_ID = "cp.trace_id"
        const val CONSENT_KEY = "consent_preference"
    }
}
