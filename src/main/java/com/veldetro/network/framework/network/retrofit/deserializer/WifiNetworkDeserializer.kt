/*
 * Builds a WiFiScanInfo by reading each of its five fields from a nested object's "value" key
 * rather than from the top level.
 */
package com.veldetro.network.framework.network.retrofit.deserializer

import com.veldetro.network.framework.model.provisioningservice.WiFiScanInfo
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class WifiNetworkDeserializer : JsonDeserializer<WiFiScanInfo> {

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): WiFiScanInfo {
        val wifiScannedInfo = WiFiScanInfo()
        val jsonObject = json.asJsonObject

        wifiScannedInfo.apply {
            // For example, {"rssi": {"value": -60}} gives rssi = -60, and the same shape applies
            // to all five keys.
            ssid = jsonObject.getAsJsonObject("ssid").get("value").asString
            rssi = jsonObject.getAsJsonObject("rssi").get("value").asInt
            strength = jsonObject.getAsJsonObject("strength").get("value").asString
            security = jsonObject.getAsJsonObject("security").get("value").asString
            securityVal = jsonObject.getAsJsonObject("security_val").get("value").asInt
        }

        return wifiScannedInfo
    }

}
