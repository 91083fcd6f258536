/*
 * Holds one Setting per debug menu section. Reading or replacing a section that is absent from
 * settingsMap throws SettingNotSupportedException.
 */
package com.veldetro.configuration

import com.veldetro.configuration.setting.Setting

abstract class SettingsRegistry {

    protected abstract val settingsMap: MutableMap<DebugMenuSection, Setting>

    fun getSetting(setting: DebugMenuSection): Setting {
        return settingsMap[setting] ?: throw SettingNotSupportedException("Related setting does not supporting")
    }

    /**
     * Returns a new list, so changes to it do not touch the map.
     */
    fun getAllSettings(): MutableList<Setting> {
        return settingsMap.values.toMutableList()
    }

    /**
     * Replaces existing entries only, so the set of sections stays fixed after construction.
     */
    fun updateSetting(setting: DebugMenuSection, newSetting: Setting) {
        if (!settingsMap.containsKey(setting)) {
            throw SettingNotSupportedException("Related setting does not supporting")
        }
        settingsMap[setting] = newSetting
    }
}
