// Stand-in for the Tealium Kotlin SDK's DataLayer (com.tealium:kotlin-core), which no registry
// serves: data an instance keeps between launches and adds to every tracked event. Kept here in
// the app's SharedPreferences, one file per instance.
package com.tealium.core.persistence

import android.content.Context

interface DataLayer {
    fun putString(key: String, value: String)

    fun putBoolean(key: String, value: Boolean)

    fun getString(key: String): String?

    fun get(key: String): Any?

    fun remove(key: String)

    fun clear()

    fun all(): Map<String, Any>
}

internal class PreferencesDataLayer(context: Context, name: String) : DataLayer {
    private val preferences = context.getSharedPreferences("tealium.datalayer.$name", Context.MODE_PRIVATE)

    override fun putString(key: String, value: String) {
        preferences.edit().putString(key, value).apply()
    }

    override fun putBoolean(key: String, value: Boolean) {
        preferences.edit().putBoolean(key, value).apply()
    }

    override fun getString(key: String): String? = preferences.all[key] as? String

    override fun get(key: String): Any? = preferences.all[key]

    override fun remove(key: String) {
        preferences.edit().remove(key).apply()
    }

    override fun clear() {
        preferences.edit().clear().apply()
    }

    @Suppress("UNCHECKED_CAST")
    override fun all(): Map<String, Any> = preferences.all.filterValues { it != null } as Map<String, Any>
}
