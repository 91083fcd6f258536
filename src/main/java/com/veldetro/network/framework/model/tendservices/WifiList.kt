/*
 * Gives Gson a target that pairs a current string with an array of WifiNetwork entries; both are
 * empty by default.
 */
package com.veldetro.network.framework.model.tendservices

import com.google.gson.annotations.SerializedName

/**
 * Represents a WifiList resource.
 */

@Suppress("unused")
class WifiList {
    @SerializedName("current")
    var current = ""

    @SerializedName("list")
    var list = emptyArray<WifiNetwork>()

    companion object
}
