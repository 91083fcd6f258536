/*
 * Static store over the private "utils_prefs" SharedPreferences file for the account
 * configuration, the base URL and two flag strings. init must run before any other call, because
 * every accessor reads the lateinit prefs and throws while it is unset. The configuration is kept
 * as Gson JSON text under a single string key.
 */
package com.veldetro.utility.helpers

import android.content.Context
import android.content.SharedPreferences
import com.veldetro.configuration.data.AccountStore
import com.google.gson.GsonBuilder

object AppPreferences {

    /**
     * Complex map key serialization writes maps with non-string keys as arrays of key-value pairs,
     * so such maps read back intact.
     */
    private val gson = GsonBuilder().enableComplexMapKeySerialization().create()
    private lateinit var prefs: SharedPreferences

    private fun getUsersRepoKey(): String? {
        return prefs.getString("users_repo_key", "")
    }

    private fun setUsersRepoKey(key: String?) {
        prefs.edit().putString("users_repo_key", key).apply()
    }

    @JvmStatic
    fun getConfiguration(): AccountStore? {
        return gson.fromJson<AccountStore>(getUsersRepoKey(), AccountStore::class.java)
    }

    @JvmStatic
    fun setConfiguration(configuration: AccountStore?) {
        // A null configuration is written as the text null, which getConfiguration reads back as
        // null.
        setUsersRepoKey(gson.toJson(configuration))
    }

    @JvmStatic
    fun getBaseUrl(): String? {
        return prefs.getString("base_url", "")
    }

    @JvmStatic
    fun setBaseUrl(url: String?) {
        prefs.edit().putString("base_url", url).apply()
    }

    @JvmStatic
    fun setFeatureFlagsSelection(value: String) {
        prefs.edit().putString("key_feature_flags_selection", value).apply()
    }

    @JvmStatic
    fun getFeatureFlagsSelection(): String {
        return prefs.getString("key_feature_flags_selection", "") ?: ""
    }

    @JvmStatic
    fun setRemoteConfigFlags(value: String) {
        prefs.edit().putString("key_remote_config_flags", value).apply()
    }

    @JvmStatic
    fun getRemoteConfigFlags(): String {
        return prefs.getString("key_remote_config_flags", "") ?: ""
    }

    fun init(context: Context) {
        prefs = context.getSharedPreferences("utils_prefs", Context.MODE_PRIVATE)
    }

}
