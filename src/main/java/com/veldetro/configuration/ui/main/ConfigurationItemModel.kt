/*
 * Adapts a Setting into row data: the title and value text, the enabled state read live from the
 * setting, and an icon resource chosen by the setting's type.
 */
package com.veldetro.configuration.ui.main

import com.veldetro.configuration.setting.AccountSetting
import com.veldetro.configuration.setting.AppFeatureFlagsSetting
import com.veldetro.configuration.setting.AppRemoteConfigFlagsSetting
import com.veldetro.configuration.setting.EnvironmentSetting
import com.veldetro.configuration.setting.Setting
import com.veldetro.utility.DrawableIds

data class ConfigurationItemModel(
    val configurationName: String,
    val configurationValue: String?,
    val setting: Setting
) {
    /**
     * A getter, so each read reflects the setting's current state, unlike settingType, which is
     * fixed when the model is built.
     */
    val isEnabled get() = setting.isEnabled

    @Suppress("MagicNumber")
    val settingType = when (setting) {
        is EnvironmentSetting -> DrawableIds.IMAGE_SECONDARY
        is AppFeatureFlagsSetting -> DrawableIds.IMAGE_PRIMARY
        is AccountSetting -> DrawableIds.IMAGE_TERTIARY
        is AppRemoteConfigFlagsSetting -> DrawableIds.IMAGE_PRIMARY
        else -> 0
    }
}
