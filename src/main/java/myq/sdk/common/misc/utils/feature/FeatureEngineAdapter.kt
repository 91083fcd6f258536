/*
 * Adapts a flag store to FeatureController: reset blanks both saved preference strings and clears
 * the store's enabled set, track sets enabled flags from a string, and trackError passes the
 * string to the store's parse method instead.
 */
package myq.sdk.common.misc.utils.feature

import com.veldetro.configuration.business.FeatureFlags
import com.veldetro.utility.helpers.AppPreferences

internal class FeatureEngineAdapter(private val featureEngine: FeatureFlags) : FeatureController {

    override fun reset() {
        AppPreferences.setFeatureFlagsSelection("")
        AppPreferences.setRemoteConfigFlags("")
        featureEngine.clearEnabledFlags()
    }

    override fun track(featureFlags: String) {
        featureEngine.setEnabledFlags(featureFlags)
    }

    override fun trackError(featureFlags: String) {
        featureEngine.parseEnabledFlags(featureFlags)
    }
}
