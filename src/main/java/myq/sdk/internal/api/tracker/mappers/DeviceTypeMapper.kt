/*
 * Translates raw device type strings into analytics device type names.
 */
package myq.sdk.internal.api.tracker.mappers

internal class DeviceTypeMapper {
    fun mapDeviceType(data: String): String {
        // Matching is exact and case-sensitive, so "Door Sensor" needs its capital letters and
        // space; any unlisted type, such as "lockitron", is returned unchanged.
        return when (data) {
            "garagedooropener",
            "virtualgaragedooropener" -> "gdo"
            "bluetooth-camera",
            "camera",
            "tendcamera" -> "myq_camera"
            "commercialdooropener" -> "cdo"
            "smarthub" -> "shub"
            "hub" -> "internet_gateway"
            "chub" -> "shub_bluetooth"
            "gate" -> "gate"
            "lamp" -> "light"
            "locks" -> "lock"
            "remote_light" -> "led_remote_light"
            "wifigdogateway" -> "wgdo"
            "Door Sensor" -> "door_sensor"
            "homebridge" -> "home_bridge"
            "wifirjo" -> "rjo"
            "hawkeye-camera" -> "hawkeye_camera"
            else -> data
        }
    }

    companion object
}
