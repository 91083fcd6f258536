package com.veldetro.network.framework.model.provisioningservice

import com.google.gson.annotations.SerializedName

/**
 * Base class for WiFi scan result info objects.
 */
open class ScanResultBase {
    /**
     * WiFiScanInfo inherits these keys, so renaming them changes what both classes read from scan
     * JSON.
     */
    @SerializedName("ssid")
    var ssid = ""

    @SerializedName("security")
    var security = ""
}
