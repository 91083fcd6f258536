package com.veldetro.network.framework.model.deviceservice

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import org.json.JSONObject

open class Device2 : Serializable {

    var attributes: JSONObject? = null

    var pending: Boolean = false

    var overrideJson: JSONObject? = null

    // Reads from overrideJson when set, otherwise from the "Value" entry of the matching attribute.
    open fun getAttribute(key: String, defaultValue: String?): String? {
        // A set overrideJson replaces attributes entirely: a key missing there returns
        // defaultValue even when attributes holds it.
        if (overrideJson != null) {
            return overrideJson?.optString(key, defaultValue)
        }

        attributes?.let { jsonObject ->
            jsonObject.optJSONObject(key)?.let {
                // Each attribute is an object holding its text under "Value", so
                // {"door":{"Value":"open"}} gives "open" for "door".
                return it.optString("Value", defaultValue)
            }
        }
        return defaultValue
    }

    // Falls back to the "gatewayID" attribute when no gateway id was set.
    open var gatewayId: String? = null
        get() = if (field.isNullOrEmpty()) getAttribute("gatewayID", null) else field

    var extraInfo: String? = null
    // these are set from a Gson deserialization
    @SerializedName("serial_number")
    open var serialNumber: String = ""

    @SerializedName("name")
    open var name: String? = ""

    @SerializedName("state")
    open var state: DeviceAttributes? = null

    @SerializedName("created_date")
    open var createdDate: String? = null

    @SerializedName("device_family")
    open var deviceFamily: String? = null

    open var signal: Int = 0

    @SerializedName("device_type")
    open var deviceType: String = ""

    @SerializedName("device_platform")
    open var devicePlatform: String = ""

    open var label: String = ""
    var deviceKey: String = ""

    companion object {}
}
