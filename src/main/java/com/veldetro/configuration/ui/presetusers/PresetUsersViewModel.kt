/*
 * Backs a screen of preset user accounts. It reads the account list from the account setting's
 * store and exposes that list and a read/edit mode as LiveData. Choosing a user applies it to the
 * environment, feature-flag and remote-config settings before selecting it. Deleting or saving
 * changes the store, persists it and reloads the list into the same LiveData, and the store is
 * saved again when the ViewModel is cleared.
 */
package com.veldetro.configuration.ui.presetusers

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.veldetro.configuration.data.models.UserAccount
import com.veldetro.configuration.setting.AccountSetting
import com.veldetro.configuration.setting.AppFeatureFlagsSetting
import com.veldetro.configuration.setting.AppRemoteConfigFlagsSetting
import com.veldetro.configuration.setting.EnvironmentSetting

class PresetUsersViewModel(
    private val userSetting: AccountSetting,
    private val appEnvironmentSetting: EnvironmentSetting,
    private val appFeatureFlagsSetting: AppFeatureFlagsSetting,
    private val appRemoteConfigFlagsSetting: AppRemoteConfigFlagsSetting
) : ViewModel() {

    private fun loadAccounts(): List<UserAccount> {
        return userSetting.store.getAccounts()
    }

    private val mode: MutableLiveData<AccessMode> = MutableLiveData()
    private val accounts: MutableLiveData<List<UserAccount>> = MutableLiveData()

    private fun toggleMode(liveData: MutableLiveData<AccessMode>) {
        // The next mode is based on the current value of mode, and a null value (nothing set yet)
        // yields READ.
        liveData.value = if (mode.value == AccessMode.READ) AccessMode.EDIT else AccessMode.READ
    }

    fun selectUser(user: UserAccount) {
        // first throws if no known environment equals the user's, so the user's environment must
        // be in that list.
        appEnvironmentSetting.environments.first { environment ->
            environment == user.environment
        }.also(appEnvironmentSetting::update)

        // Comma-separated values become the enabled set, so "x,y" gives {x, y}, and null gives an
        // empty set.
        appFeatureFlagsSetting.enabledFlags = user.nickname?.split(",")?.toSet() ?: setOf()

        appRemoteConfigFlagsSetting.enabledFlags = user.token?.split(",")?.toSet() ?: setOf()

        userSetting.selectUser(user)
    }

    fun deleteUser(user: UserAccount) {
        userSetting.store.removeAccount(user)
        userSetting.saveStore()
        refreshAccounts()
    }

    fun saveAccounts(accounts: List<UserAccount>) {
        toggleEditMode()
        userSetting.store.removeAccounts(accounts)
        userSetting.saveStore()
        refreshAccounts()
    }

    fun getMode(): LiveData<AccessMode> {
        mode.postValue(AccessMode.READ)

        return mode
    }

    override fun onCleared() {
        super.onCleared()
        userSetting.saveStore()
    }

    fun getAccounts(): LiveData<List<UserAccount>> {
        accounts.postValue(loadAccounts())

        return accounts
    }

    fun refreshAccounts() {
        accounts.value = loadAccounts()
    }

    fun toggleEditMode() = toggleMode(mode)

    enum class AccessMode {
        READ,
        EDIT
    }
}
