/*
 * Carries the per-build settings an app passes to the SDK, and initialize spreads them into the
 * global holders SdkResources, BrandSettings and SdkSettings. Code reading those holders sees the
 * app's values only after initialize has run.
 */
package myq.sdk.common

import myq.sdk.common.brand.BrandProvider
import myq.sdk.common.brand.BrandSettings
import myq.sdk.common.misc.SdkSettings
import myq.sdk.res.ResourceEntry
import myq.sdk.res.SdkResources

abstract class AppConfig(
        val buildType: String,
        val debuggable: Boolean,
        val flavor: String,
        val secretPhrase: String,
        val versionName: String,
        val res: ResourceEntry,
        val brandConstants: BrandProvider
) {
    /** The consent (OneTrust) domain identifier of the app; empty when the app has none. */
    open val oneTrustAppId: String
        get() = ""

    companion object {

        @JvmStatic
        fun initialize(config: AppConfig) {
            SdkResources.install(config.res)
            // Overwrites every BrandSettings field, so calling initialize again replaces the
            // earlier brand values.
            BrandSettings.applyConstants(config.brandConstants)
            SdkSettings.applyConfig(config)
        }
    }
}
