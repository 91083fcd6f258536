package myq.sdk.common.misc.features.analytics.cdp

import myq.sdk.common.misc.features.login.ui.configuration.ServerEnvironment

interface CdpConsent {
    class CdpConfig(val environment: ServerEnvironment) {
    }

    /**
     * The consent value to store: true when the user gave consent.
     */
    fun setConsent(isConsentGranted: Boolean)
}
