/*
 * Extends the shared configuration screen's view model with this app's environments, feature flag
 * lists and extra menu entries. The registry is built once from the ServerEnvironment values and
 * the AppFeatures and SplashFeatures flag names, and repository returns it. init wires change
 * listeners on three settings so that choosing an environment or overriding flags is applied at
 * once, and it adds the trace and UI gallery items. When the screen finishes,
 * MyQConfigurationActivity clears the feature cache and reads the flags state.
 */
package com.veldetro.myq.features.login.ui.configuration

import android.app.Application
import com.veldetro.configuration.DefaultSettingsRegistry
import com.veldetro.configuration.DebugMenuSection
import com.veldetro.configuration.data.models.Environment
import com.veldetro.configuration.data.models.FeatureFlagsDto
import com.veldetro.configuration.data.models.RemoteConfigFlagsDto
import com.veldetro.configuration.setting.AppFeatureFlagsSetting
import com.veldetro.configuration.setting.AppRemoteConfigFlagsSetting
import com.veldetro.configuration.setting.EnvironmentSetting
import com.veldetro.configuration.ui.main.ConfigurationViewModel as BaseConfigurationViewModel
import com.veldetro.myq.features.login.ui.settings.TealiumSettingItem
import myq.sdk.ApiRegistry
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.SdkSettings
import myq.sdk.common.misc.features.login.ui.configuration.ServerEnvironment
import myq.sdk.common.misc.features.login.ui.settings.TealiumSettings
import myq.sdk.common.misc.utils.feature.AppFeatures
import myq.sdk.common.misc.utils.feature.SplashFeatures
import myq.sdk.internal.api.utils.updateBadgeCount

class ConfigurationViewModel(app: Application): BaseConfigurationViewModel(app) {
  companion object

  private val communicationManager = MyQTools.networkClient
  private val featureManager = MyQTools.features
  private val tealiumAnalytics = MyQTools.tealiumCDPTool
  private val title = app.getString(com.veldetro.android.liftmaster.myq.R.string.settings_ui_gallery_title)

  override fun init() {
    (getSetting(DebugMenuSection.ENVIRONMENT) as? EnvironmentSetting)?.apply {
      // The auth API is reset first, then the server info is switched to the chosen URL, and only
      // then are the network client's server URLs reloaded.
      setChangeListener {
        ApiRegistry.createAuthApi().reset()
        SdkSettings.environment.updateServerInfo(it.url)
        communicationManager.reloadServerUrls()
      }
    }
    (getSetting(DebugMenuSection.FEATURE_FLAGS) as? AppFeatureFlagsSetting)?.apply {
      // Feature flag overrides also reload the server URLs, as the environment change does.
      setChangeListener {
        AppFeatures.overrideFeatures(it)
        communicationManager.reloadServerUrls()
      }
    }

    (getSetting(DebugMenuSection.REMOTE_CONFIG_SCREENS) as? AppRemoteConfigFlagsSetting)?.apply {
      setChangeListener {
        // Remote config screen overrides go to SplashFeatures and likewise reload the server URLs.
        SplashFeatures.overrideFeatures(it)
        communicationManager.reloadServerUrls()
      }
    }

    // Both entries are put in by section; MyQConfigurationActivity opens the trace fragment or the
    // UI gallery when they are selected.
    updateSetting(DebugMenuSection.TEALIUM_TRACE, TealiumSettings(tealiumAnalytics))
    updateSetting(DebugMenuSection.UI_GALLERY, TealiumSettingItem(title))
  }

  fun clearFeatureCache() = featureManager.updateBadgeCount()

  private val configuration = DefaultSettingsRegistry(
    buildEnvironments(),
    buildFeatureFlagOptions(),
    buildRemoteScreenOptions()
  )

  /**
   * One Environment per ServerEnvironment constant, in declaration order, built from its url and
   * alias.
   */
  private fun buildEnvironments(): List<Environment> = ServerEnvironment.values().map { Environment(it.url, it.alias) }

  private fun buildFeatureFlagOptions(): List<FeatureFlagsDto> = AppFeatures.flagNames.map { FeatureFlagsDto(it) }.toList()

  private fun buildRemoteScreenOptions(): List<RemoteConfigFlagsDto> = SplashFeatures.flagNames.map { RemoteConfigFlagsDto(it) }.toList()

  override val repository: DefaultSettingsRegistry
    get() = configuration

  // 1 when the feature flags setting is enabled, otherwise 0
  fun getFeatureFlagsState() = if ((getSetting(DebugMenuSection.FEATURE_FLAGS) as AppFeatureFlagsSetting).isEnabled) 1 else 0
}
