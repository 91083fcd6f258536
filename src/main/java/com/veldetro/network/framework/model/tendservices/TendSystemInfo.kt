/*
 * Parsed from the deviceModel and systemModel keys. Only systemModel is readable from outside,
 * through getSystemModel.
 */
package com.veldetro.network.framework.model.tendservices

import com.google.gson.annotations.SerializedName

class TendSystemInfo {
    @SerializedName("deviceModel")
    private var deviceModel: String = ""

    @get:JvmName("getSystemModel")
    @SerializedName("systemModel")
    var systemModel: String = ""
        private set

    companion object
}
