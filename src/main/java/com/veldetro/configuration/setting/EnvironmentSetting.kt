/*
 * Backend environment choice tied to the base URL stored in AppPreferences; choosing an option
 * writes its url there.
 */
package com.veldetro.configuration.setting

import com.veldetro.configuration.data.models.Environment
import com.veldetro.utility.helpers.AppPreferences

class EnvironmentSetting(
    override val title: String,
    val environments: List<Environment>) : ChoiceSetting<Environment>() {
    override val key: String get() = selectedEnvironment.alias

    /**
     * Recomputed on every read; a stored URL with no match falls back to the last entry, and an
     * empty list throws.
     */
    val selectedEnvironment: Environment get() = environments.firstOrNull { it.url == AppPreferences.getBaseUrl() } ?: environments.last()

    override fun applyOption(option: Environment) {
        AppPreferences.setBaseUrl(option.url)
    }
}
