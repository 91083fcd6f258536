package com.veldetro.configuration.setting

interface Setting {

    val key: String?

    val title: String

    val isEnabled: Boolean get() = Defaults.enabledByDefault(this)

    object Defaults {
        /**
         * Always returns true. The setting argument is not consulted.
         */
        @JvmStatic
        fun enabledByDefault(setting: Setting): Boolean = true
    }
}
