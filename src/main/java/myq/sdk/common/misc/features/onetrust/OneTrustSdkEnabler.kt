package myq.sdk.common.misc.features.onetrust

import myq.sdk.common.misc.features.analytics.cdp.CdpConsent
import myq.sdk.internal.api.tracker.kochava.KochavaTracker

internal class OneTrustSdkEnabler(
    private val marketingCDPTool: CdpConsent,
    private val kochavaTracker: KochavaTracker
) : ConsentActions {
    override fun setTargetingCookies(targeting: Boolean) {
        marketingCDPTool.setConsent(isConsentGranted = targeting)
        if (targeting) kochavaTracker.start() else kochavaTracker.stop()
    }

    /** Consent given: the CDP records it and Kochava tracking starts. */
    override fun acceptAll() {
        marketingCDPTool.setConsent(true)
        kochavaTracker.start()
    }

    /** Consent withheld: the CDP records it and Kochava tracking stops. */
    override fun rejectAll() {
        marketingCDPTool.setConsent(false)
        kochavaTracker.stop()
    }

}
