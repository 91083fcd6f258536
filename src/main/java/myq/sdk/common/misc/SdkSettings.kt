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

    @JvmStatic
    fun applyConfig(config: AppConfig) {
        environment = EnvironmentResolver.resolveEnvironment(config.getBuildType(), config.getFlavor())
        buildType = config.getBuildType()
        loggingEnabled = config.isDebuggable()
        flavor = config.getFlavor()
        authUrl = config.getSecretPhrase()
        appName = config.getVersionName()
    }
}
