package myq.sdk.common.misc.utils.feature

import com.veldetro.configuration.business.FeatureFlags

/**
 * Keeps its own store holding only enable_splash_home_screen. Overrides here leave the AppFeatures
 * store untouched. Resetting through either controller clears the same shared preference strings.
 */
object SplashFeatures : FeatureProvider {

    // Place your feature flag keys here.
    private val FLAG_NAMES = arrayOf(
        "enable_splash_home_screen"
    )

    // FeatureFlags instance
    private val featureStore = FeatureFlags(FLAG_NAMES)
    private val featureController: FeatureController = FeatureEngineAdapter(featureEngine = featureStore)

    override val controller: FeatureController
        get() = featureController

    // Misc.
    val flagNames: Array<String>
        get() = featureStore.getFeatures()


// ----------------------------------------------------------------------------

    // Overrides

    fun overrideFeatures(featureSet: String) {
        // Replaces only this object's enabled set; the preference strings are left as they are.
        featureStore.setEnabledFlags(featureSet)
    }


}
