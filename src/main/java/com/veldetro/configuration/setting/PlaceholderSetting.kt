/*
 * Always-disabled setting whose key is a fixed notice text.
 */
package com.veldetro.configuration.setting

class PlaceholderSetting(override val title: String) : Setting {
    override val key: String get() = "Should be overridden in appropriate app"
    override val isEnabled: Boolean get() = false
}
