package myq.sdk.common.misc

import myq.sdk.common.AppConfig
import myq.sdk.common.misc.communication.CloudEndpoints

object SdkSettings {
    @JvmField
    var environment = CloudEndpoints.Environment2.DEVELOPMENT
    @JvmField
    var buildType: String = ""
    @JvmField
    var flavor: String = ""
    @JvmField
    var appName: String = ""
    @JvmField
    var loggingEnabled: Boolean = false
    @JvmField
    var authUrl: String = ""
    /** The consent SDK's domain identifier (AppConfig.oneTrustAppId). */
    @JvmField
    var oneTrustAppId: String = ""

    /** The environment the build runs against (its hosts and app id). */
    @JvmStatic
    val BUILD_MODE: CloudEndpoints.Environment2
        get() = environment

    @JvmStatic
    fun applyConfig(config: AppConfig) {
        environment = EnvironmentResolver.resolveEnvironment(config.buildType, config.flavor)
        buildType = config.buildType
        loggingEnabled = config.debuggable
        flavor = config.flavor
        authUrl = config.secretPhrase
        appName = config.versionName
        oneTrustAppId = config.oneTrustAppId
    }
}

/** The environment the build runs against: [SdkSettings.BUILD_MODE]. */
val BUILD_MODE: CloudEndpoints.Environment2
    get() = SdkSettings.environment
