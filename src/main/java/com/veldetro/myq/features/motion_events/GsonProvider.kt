/*
 * Builds a Gson instance that pretty-prints output and reads and writes every java.util.Date as an
 * ISO 8601 string via Iso8601DateAdapter.
 */
package com.veldetro.myq.features.motion_events

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.util.Date

object GsonProvider {
    fun createGson(): Gson {
        return GsonBuilder()
            .setPrettyPrinting()
            .registerTypeAdapter(Date::class.java, Iso8601DateAdapter())
            .create()
    }
}
