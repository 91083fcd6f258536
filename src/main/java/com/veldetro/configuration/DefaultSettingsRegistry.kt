/*
 * Builds the debug menu's settings registry by mapping each DebugMenuSection to its setting. The
 * environment, feature-flag and remote-config settings are built from the lists passed in, while
 * the accounts, trace and gallery entries take only a title.
 */
package com.veldetro.configuration

import com.veldetro.configuration.data.models.Environment
import com.veldetro.configuration.data.models.FeatureFlagsDto
import com.veldetro.configuration.data.models.RemoteConfigFlagsDto
import com.veldetro.configuration.setting.AccountSetting
import com.veldetro.configuration.setting.AppFeatureFlagsSetting
import com.veldetro.configuration.setting.AppRemoteConfigFlagsSetting
import com.veldetro.configuration.setting.EnvironmentSetting
import com.veldetro.configuration.setting.PlaceholderSetting
import com.veldetro.configuration.setting.Setting

class DefaultSettingsRegistry(
    environments: List<Environment>,
    flags: List<FeatureFlagsDto>,
    remoteConfigFlags: List<RemoteConfigFlagsDto>
) : SettingsRegistry() {

    /**
     * mutableMapOf keeps insertion order, so getAllSettings returns the settings in this order;
     * only these six sections can ever be read or replaced.
     */
    override val settingsMap = mutableMapOf<DebugMenuSection, Setting>(
        DebugMenuSection.ENVIRONMENT to EnvironmentSetting("Environment", environments),
        DebugMenuSection.FEATURE_FLAGS to AppFeatureFlagsSetting("Feature Flags", flags),
        DebugMenuSection.ACCOUNTS to AccountSetting("Accounts"),
        DebugMenuSection.REMOTE_CONFIG_SCREENS to AppRemoteConfigFlagsSetting(
            "Remote Config Screens",
            remoteConfigFlags
        ),
        DebugMenuSection.TEALIUM_TRACE to PlaceholderSetting("Tealium trace"),
        DebugMenuSection.UI_GALLERY to PlaceholderSetting("UI Gallery")
    )
}
