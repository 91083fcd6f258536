/*
 * Declares an always-enabled setting that has the given title and no key.
 */
package com.veldetro.myq.features.login.ui.settings

import com.veldetro.configuration.setting.Setting

class TealiumSettingItem(title: String) : Setting {
    override val title: String = title
    override val isEnabled = true
    override val key: String? = null
}
