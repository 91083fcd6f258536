package myq.sdk.common.misc.features.analytics.tealium

import com.tealium.visitorservice.VisitorProfile
import myq.sdk.common.misc.UserPreferences
import myq.sdk.common.misc.features.analytics.cdp.CdpConsent.CdpConfig

/**
 * Hands the audiences the CDP puts the visitor in on to analytics as user properties. The set last
 * handed on is kept in the preferences, so an audience the visitor has left is reported as left.
 */
class TealiumConsentProvider(private val preferences: UserPreferences) {

    /**
     * Each audience the visitor is in is set to "true" and each stored one the visitor has left to
     * "false", keyed by audience name.
     */
    fun integrate(cdpConfig: CdpConfig, visitorProfile: VisitorProfile, setProperty: (String, String) -> Unit) {
        val current = visitorProfile.audiences?.values?.toSet() ?: emptySet()
        val previous = preferences.getCdpAudience()

        current.forEach { setProperty(it, "true") }
        (previous - current).forEach { setProperty(it, "false") }

        preferences.setCdpAudience(current)
    }
}
