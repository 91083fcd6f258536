package com.veldetro.configuration.setting

import com.veldetro.configuration.data.models.FeatureFlagsDto
import com.veldetro.utility.helpers.AppPreferences

/**
 * The feature flags a tester switches on. The option is the comma-delimited list of enabled flags
 * ("FLAG1, FLAG2"), the form FeatureFlags parses; it is persisted as the feature-flags selection.
 */
class AppFeatureFlagsSetting(
    override val title: String,
    flags: List<FeatureFlagsDto>
) : ChoiceSetting<String>() {

    val flags: List<String> = flags.map { it.name }

    override val key: String get() = AppPreferences.getFeatureFlagsSelection()

    var enabledFlags: Set<String>
        get() = key.split(",").map { it.trim() }.filter { it.isNotEmpty() }.toSet()
        set(value) = update(value.joinToString())

    override fun applyOption(option: String) {
        AppPreferences.setFeatureFlagsSelection(option)
    }
}
