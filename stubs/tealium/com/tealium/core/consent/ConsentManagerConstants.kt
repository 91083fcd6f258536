// Stand-in for the Tealium Kotlin SDK's consent settings (com.tealium:kotlin-core), which no
// registry serves. With the consent manager off, events are tracked without asking for consent;
// the app keeps its own consent value in the data layer.
package com.tealium.core.consent

import com.tealium.core.TealiumConfig

private const val CONSENT_MANAGER_ENABLED = "consent_manager_enabled"

var TealiumConfig.consentManagerEnabled: Boolean?
    get() = options[CONSENT_MANAGER_ENABLED] as? Boolean
    set(value) {
        if (value == null) options.remove(CONSENT_MANAGER_ENABLED) else options[CONSENT_MANAGER_ENABLED] = value
    }
