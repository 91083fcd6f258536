/*
 * Holds brand and application id, defaulting both to SDK-wide settings read at construction.
 */
package myq.sdk.data.model.data_configs

import myq.sdk.common.brand.BrandSettings
import myq.sdk.common.misc.SdkSettings

data class UserCreationConfigs(val brand: String = BrandSettings.appName, val applicationId: String = SdkSettings.environment.appId)
