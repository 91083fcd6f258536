/*
 * Holds the account being edited and publishes two setting rows, environment and the flags note,
 * for the list. The account is loaded once at construction; changeEnvironment and updateNote
 * mutate it and republish, and saveCredentials writes resolved values into it before storing it
 * and saving the account store.
 */
package com.veldetro.configuration.ui.presetuserdetails

import android.content.res.Resources
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.veldetro.configuration.data.models.Environment
import com.veldetro.configuration.data.models.UserAccount
import com.veldetro.configuration.setting.AccountSetting
import com.veldetro.configuration.setting.AppFeatureFlagsSetting
import com.veldetro.configuration.setting.EnvironmentSetting
import com.veldetro.configuration.ui.main.ConfigurationItemModel

class PresetUserDetailsViewModel(
    private val userId: String?,
    private val appEnvironmentSetting: EnvironmentSetting,
    private val appFeatureFlagsSetting: AppFeatureFlagsSetting,
    private val userSetting: AccountSetting
) : ViewModel() {

    /**
     * Declared before `user` and the init block so it exists when init publishes.
     */
    private val itemsLiveData = MutableLiveData<List<ConfigurationItemModel>>()
    val user: UserAccount = loadUser(userId)

    val selectedEnvironment: Environment
        get() = resolveEnvironment(user, appEnvironmentSetting)

    val items: LiveData<List<ConfigurationItemModel>>
        get() = itemsLiveData

    init {
        publishItems(user)
    }

    fun hasUserId(): Boolean = !userId.isNullOrEmpty()

    /**
     * A null or empty id gives a new empty account; an unknown id throws NotFoundException, so
     * creating the view model fails.
     */
    private fun loadUser(userId: String?): UserAccount {
        return if (userId.isNullOrEmpty()) {
            UserAccount.createEmpty()
        } else {
            userSetting.store.findAccount(userId) ?: throw Resources.NotFoundException("User with id: $userId was not found")
        }
    }

    /**
     * A user environment is matched by url in the setting's list, and `first` throws
     * NoSuchElementException when none matches. Without one, the setting's selected environment is
     * used.
     */
    private fun resolveEnvironment(user: UserAccount, environmentSetting: EnvironmentSetting): Environment {
        return user.environment?.let { environment ->
            environmentSetting.environments.first { it.url == environment.url }
        } ?: environmentSetting.selectedEnvironment
    }

    /**
     * The nickname holds the comma-separated flag list; when it is null, the setting's key is
     * used.
     */
    private fun resolveFeatureFlags(user: UserAccount, featureFlagsSetting: AppFeatureFlagsSetting): String {
        return user.nickname ?: featureFlagsSetting.key
    }

    private fun buildSettingItems(user: UserAccount): List<ConfigurationItemModel> {
        val environment = resolveEnvironment(user, appEnvironmentSetting)
        val featureFlags = resolveFeatureFlags(user, appFeatureFlagsSetting)

        return listOf(
            ConfigurationItemModel(appEnvironmentSetting.title, environment.alias, appEnvironmentSetting),
            ConfigurationItemModel(appFeatureFlagsSetting.title, featureFlags, appFeatureFlagsSetting)
        )

    }

    private fun publishItems(user: UserAccount) {
        itemsLiveData.value = buildSettingItems(user)
    }

    /**
     * Resolving environment and nickname before storing persists the defaults shown in the rows
     * even if the user never changed them.
     */
    fun saveCredentials(username: String, password: String) {
        user.username = username
        user.password = password
        user.environment = resolveEnvironment(user, appEnvironmentSetting)
        user.nickname = resolveFeatureFlags(user, appFeatureFlagsSetting)

        userSetting.store.addAccount(user)
        userSetting.saveStore()
    }

    fun changeEnvironment(newEnvironment: Environment){
        user.environment = newEnvironment
        publishItems(user)
    }

    /**
     * Null is stored as "", which then no longer falls back to the key.
     */
    fun updateNote(newNote: String?) {
        user.nickname = newNote ?: ""
        publishItems(user)
    }
}
