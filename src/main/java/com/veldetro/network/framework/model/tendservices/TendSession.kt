/*
 * Holds a session_id string from JSON, readable and settable through sessionId.
 */
package com.veldetro.network.framework.model.tendservices

import com.google.gson.annotations.SerializedName

class TendSession {
    @get:JvmName("getSessionId")
    @SerializedName("session_id")
    var sessionId: String = ""

    companion object
}
