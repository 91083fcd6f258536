package myq.sdk.common.misc.communication.method.v6

import myq.sdk.common.misc.SdkSettings

/**
 * Data class for configuration to be passed to Smart Device service.
 */
data class SmartDeviceServiceConfig(
    val model: String? = android.os.Build.MODEL,
    val release: String? = android.os.Build.VERSION.RELEASE,
    val versionName: String = SdkSettings.appName,
    val platform: String = "Android"
)
