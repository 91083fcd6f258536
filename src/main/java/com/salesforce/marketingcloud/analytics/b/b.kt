/*
 * Holds the timestamp given at construction and answers interface c with fixed values: 0 from a(),
 * "app_close" from c() and "track_event" from g().
 */
package com.salesforce.marketingcloud.analytics.b

import java.util.Date
import org.json.JSONException
import org.json.JSONObject

internal class b(timestamp: Date) : c {
    /**
     * e() returns this same Date reference, so changes the caller later makes to it show through.
     */
    private val a: Date = timestamp

    override fun a(): Int {
        return 0
    }

    override fun c(): String {
        return "app_close"
    }

    override fun g(): String {
        return "track_event"
    }

    @Throws(JSONException::class)
    override fun d(): JSONObject {
        val json = JSONObject()
        json.b()
        return json
    }

    override fun e(): Date {
        return a
    }
}
