/*
 * Follows the same pattern as the main flag object on a smaller scale: one store built from a
 * single key, wrapped by a FeatureEngineAdapter that getController returns, and overrideFeatures
 * writing to that same store.
 */
package myq.sdk.common.misc.utils.feature

import com.veldetro.configuration.business.FeatureFlags as FlagStore

object SplashFeatures : FeatureProvider {

    // Place your feature flag keys here.
    private val FLAG_NAMES = arrayOf(
        "enable_splash_home_screen"
    )

    // FeatureFlags instance
    private val featureStore = FlagStore(FLAG_NAMES)
    private val featureController: FeatureController = FeatureEngineAdapter(featureEngine = featureStore)

    override fun getController(): FeatureController = featureController

    // Misc.
    val flagNames: Array<String>
        get() = featureStore.features


// ----------------------------------------------------------------------------

    // Overrides

    fun overrideFeatures(featureSet: String) {
        featureStore.setEnabledFlags(featureSet)
    }


}
