/*
 * Exposes the persisted AccountStore, loaded lazily from AppPreferences on first access or created
 * empty when none is stored.
 */
package com.veldetro.configuration.setting

import com.veldetro.configuration.data.AccountStore
import com.veldetro.configuration.data.models.UserAccount
import com.veldetro.utility.helpers.AppPreferences

class AccountSetting(override val title: String) : Setting {
    override val key: String get() = ""

    val store by lazy { AppPreferences.getConfiguration() ?: AccountStore() }

    fun selectUser(user: UserAccount) {
        store.currentAccount = user
        saveStore()
    }

    /**
     * Edits made directly on store are persisted only when this runs.
     */
    fun saveStore() {
        AppPreferences.setConfiguration(store)
    }
}
