/*
 * Builds a Device2 by first mapping the JSON reflectively with a private Gson and then overwriting
 * fields from specific keys. These are a lowercased device type with a numeric signal code chosen
 * from it, the serial number, platform, name, raw state and parent gateway. Failures after the
 * reflective step are logged, and the object is returned with whatever fields were set by then.
 */
package com.veldetro.network.framework.network.retrofit.deserializer

import android.text.TextUtils
import com.veldetro.network.framework.NetworkLogger
import com.veldetro.network.framework.model.deviceservice.Device2
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import org.json.JSONObject
import java.lang.reflect.Type
import java.util.Locale

class DeviceDeserializer(private val logger: NetworkLogger ) : JsonDeserializer<Device2> {

    private val gson = Gson()

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type,
        context: JsonDeserializationContext
    ): Device2 {
        return parseDevice(json.asJsonObject)
    }

    private fun parseDevice(jsonObject: JsonObject): Device2 {
        // Runs outside the try, so JSON that does not fit Device2's own fields throws to the
        // caller instead of being logged.
        val myGarageDevice: Device2 =
            gson.fromJson(jsonObject, Device2::class.java)

        try {

            // Lowercased with Locale.US so the branches match any casing; a missing device_type
            // throws here and skips every field below, and unknown types only log and keep the
            // signal Gson set.
            val deviceType = jsonObject["device_type"].asString
                .lowercase(Locale.US)

            myGarageDevice.deviceType = deviceType

            // numeric device type codes
            when (deviceType) {
                "ethernetgateway", "vkpgateway", "hub", "wifigdogateway" -> {
                    myGarageDevice.signal = 1
                    // wifigdogateway shares the gateway branch but ends with 15 instead of 1.
                    if (deviceType == "wifigdogateway")
                        myGarageDevice.signal = 15
                }
                "garagedooropener" -> myGarageDevice
                    .signal = 2

                "commercialdooropener" -> myGarageDevice
                    .signal = 9

                "virtualgaragedooropener" -> myGarageDevice
                    .signal = 7

                "wifigaragedooropener" -> myGarageDevice
                    .signal = 17

                "lockitron" -> myGarageDevice
                    .signal = 18

                "hawkeye-camera" -> myGarageDevice
                    .signal = 21

                "bluetooth-camera" -> myGarageDevice
                    .signal = 20

                "tendcamera" -> myGarageDevice
                    .signal = 19

                "lamp" -> myGarageDevice
                    .signal = 3

                "gate" -> myGarageDevice
                    .signal = 5

                "camera" -> myGarageDevice
                    .signal = 14

                "falcon-camera" -> myGarageDevice
                    .signal = 22

                "vkp-camera" -> myGarageDevice
                    .signal = 23

                else ->
                    logger.logInfo(
                        DeviceDeserializer::class.java.canonicalName!!,
                        "Unexpected deviceType"
                    )

            }

            // label and serialNumber both take serial_number, replacing any label Gson mapped.
            myGarageDevice.label = jsonObject["serial_number"].asString

            myGarageDevice.serialNumber = jsonObject["serial_number"].asString

            myGarageDevice.devicePlatform = jsonObject["device_platform"].asString

            myGarageDevice.name = jsonObject["name"].asString

            var parentDeviceId: String? = null

            if (jsonObject.has("parent_device_id")) {
                parentDeviceId = jsonObject["parent_device_id"].asString
            }

            if (jsonObject.has("state")) {
                // The state object is copied by re-parsing its JSON text into an org.json
                // JSONObject.
                myGarageDevice.overrideJson = JSONObject(jsonObject["state"].toString())
            }
            // When Gson already set a different gatewayId, pending is raised before the id is
            // replaced: gatewayId "A" with parent_device_id "B" gives pending = true and gatewayId
            // "B". An empty or absent parent leaves both untouched.
            if (parentDeviceId != null && !TextUtils.isEmpty(parentDeviceId)) {
                if (myGarageDevice.gatewayId != null &&
                    myGarageDevice.gatewayId != parentDeviceId) {
                    myGarageDevice.pending = true
                }
                myGarageDevice.gatewayId = parentDeviceId
            }
        } catch (e: Exception) {
            logger.logInfo(
                DeviceDeserializer::class.java.canonicalName!!,
                "Parsing error $e"
            )
        }

        return myGarageDevice
    }
}
