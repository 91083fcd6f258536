/*
 * Gson target for a device reference. Only location can be read from outside, through a getter
 * pinned to the JVM name getLocation, and its setter is private.
 */
package com.veldetro.network.framework.model.tendservices

import com.google.gson.annotations.SerializedName

class TendDeviceReference {
    @SerializedName("href")
    private var href: String = ""

    @SerializedName("account_id")
    private var accountId: String = ""

    @SerializedName("serial_number")
    private var serialNumber: String = ""

    @get:JvmName("getLocation")
    @SerializedName("location")
    var location: String = ""
        private set

    companion object
}
