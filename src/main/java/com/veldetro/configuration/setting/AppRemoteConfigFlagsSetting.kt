package com.veldetro.configuration.setting

import com.veldetro.configuration.data.models.RemoteConfigFlagsDto
import com.veldetro.utility.helpers.AppPreferences

/**
 * The remote-config screens a tester switches on. The option is the comma-delimited list of
 * enabled flags, persisted as the remote-config flags.
 */
class AppRemoteConfigFlagsSetting(
    override val title: String,
    flags: List<RemoteConfigFlagsDto>
) : ChoiceSetting<String>() {

    val availableFlags: List<String> = flags.map { it.name }

    override val key: String get() = AppPreferences.getRemoteConfigFlags()

    var enabledFlags: Set<String>
        get() = key.split(",").map { it.trim() }.filter { it.isNotEmpty() }.toSet()
        set(value) = update(value.joinToString())

    override fun applyOption(option: String) {
        AppPreferences.setRemoteConfigFlags(option)
    }
}
