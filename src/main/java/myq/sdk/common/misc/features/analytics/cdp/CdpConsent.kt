package myq.sdk.common.misc.features.analytics.cdp

import myq.sdk.common.misc.features.login.ui.configuration.ServerEnvironment

interface CdpConsent {
    class CdpConfig(val environment: ServerEnvironment) {
    }

    /**
     * Implementations treat this flag as the consent value to store, not as a logging switch.
     */
    fun setConsent(modeConsoleLog: Boolean)
}
