package com.veldetro.network.framework.model.provisioningservice

import com.google.gson.annotations.SerializedName

/**
 * Model object representing a single WiFi network returned by a scan.
 */
class WiFiScanInfo : ScanResultBase() {
    @SerializedName("rssi")
    var rssi = 0

    @SerializedName("security_val")
    var securityVal = 0

    @SerializedName("strength")
    var strength = ""

    var isConnected = false

    var password = ""

    var visible = true

    /**
     * Return `true` if the scanned network is secured, `false` if open.
     */
    val isSecured: Boolean
        get() {
            // Any value other than "open" or "none" in any casing counts as secured, including an
            // empty string.
            return !security.equals("open", ignoreCase = true) &&
                !security.equals("none", ignoreCase = true)
        }

    companion object {}

    /**
     * Ignoring the RSSI and security values, return `true` if this object is equal to another
     * object simply based on the name.
     */
    override fun equals(other: Any?): Boolean {
        // Only ssid is compared, so two scan entries for the same network name are equal whatever
        // their rssi or security. hashCode uses ssid for the same reason.
        return other is WiFiScanInfo && ssid == other.ssid
    }

    override fun hashCode(): Int {
        return ssid.hashCode()
    }
}
