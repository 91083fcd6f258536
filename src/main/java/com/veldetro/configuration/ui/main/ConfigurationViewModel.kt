/*
 * Holds the settings registry that the subclass supplies and exposes it to the screens. settings
 * reads the whole list from the registry on every access. refreshSettings pushes that list into
 * the LiveData, and observeSettings fills it on the first call so observers get data at once.
 * After a setting changes, refreshSettings must be called before observers see it, as
 * FeatureFlagsFragment does in onStop.
 */
package com.veldetro.configuration.ui.main

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.veldetro.configuration.DebugMenuSection
import com.veldetro.configuration.SettingsRegistry
import com.veldetro.configuration.setting.Setting

abstract class ConfigurationViewModel(app: Application) : AndroidViewModel(app) {
    private val settingsLiveData = MutableLiveData<List<Setting>>()

    abstract val repository: SettingsRegistry

    fun getSetting(setting: DebugMenuSection) = repository.getSetting(setting)

    /**
     * A getter, so each access queries the registry again.
     */
    val settings get() = repository.getAllSettings()

    protected fun updateSetting(setting: DebugMenuSection, newSettingImplementation: Setting) =
        repository.updateSetting(setting, newSettingImplementation)

    fun refreshSettings() {
        // Assigning value is the main-thread LiveData setter, so this must be called from the main
        // thread.
        settingsLiveData.value = settings
    }

    fun observeSettings(): LiveData<List<Setting>> {
        if (settingsLiveData.value == null) {
            refreshSettings()
        }
        return settingsLiveData
    }

    open fun init() = Unit

    companion object
}
