/*
 * Gives Gson a target for one wireless network entry; the text fields default to empty strings,
 * wepOpen to false and strength to -1.
 */
package com.veldetro.network.framework.model.tendservices

import com.google.gson.annotations.SerializedName

@Suppress("unused")
class WifiNetwork {
    @SerializedName("wepOpen")
    var wepOpen = false

    @SerializedName("ssid")
    var ssid = ""

    @SerializedName("secure")
    var secure = ""

    @SerializedName("securityProtocol")
    var securityProtocol = ""

    @SerializedName("strength")
    var strength = -1

    companion object
}
