/*
 * Enumerates device kinds, each pairing a lowercase text string with a sort priority and a numeric
 * code. toString yields that string, and isType tests whether the value is in a given list of
 * kinds.
 */
package myq.sdk.data.model.devices

/**
 * Device type enumeration.
 */
enum class DeviceType3
(val mwString: String = "",
 val sortPriority: Int = 1000,
 val v4Value: Int = 999) {

    // UNKNOWN uses 999 for both numbers. The last four entries give only a string, so they take
    // the defaults 1000 and 999.
    UNKNOWN("unknown", 999, 999),

    GATEWAY_ETHERNET("ethernetgateway", 1000, 1),

    GATEWAY_HUB("hub", 1000, 1),

    GATEWAY_SMART_HUB("smarthub", 1000, 1),

    GATEWAY_HOME_BRIDGE("homebridge", 1000, 1),

    GATEWAY_WGDO("wifigdogateway", 1000, 1000),

    GATEWAY_RJO("wifirjo", 1000, 1),

    GATEWAY_VKP("vkpgateway", 1000, 1),

    GDO("garagedooropener", 20, 2),

    WGDO("wifigaragedooropener", 20, 17),

    VGDO("virtualgaragedooropener", 20, 7),

    CDO("commercialdooropener", 50, 9),

    GATE("gate", 50, 5),

    LAMP("lamp", 50, 3),

    CAMERA_TEND("tendcamera", 10, 19),

    CAMERA_BLUETOOTH("bluetooth-camera", 10, 20),

    CAMERA_HAWKEYE("hawkeye-camera", 10, 21),

    CAMERA_FALCON("falcon-camera", 10, 22),

    CAMERA_VKP("vkp-camera", 10, 23),

    LOCK("lockitron", 100, 18),

    PET_DOOR("petdoor"),

    LED_REMOTE("remoteled"),

    CAMERA_PET_DOOR("petdoor-camera"),

    CAMERA_WIFI("wifi-camera");

    
	/**
	 * Returns true if this type is one of the given types.
     */
	fun isType(vararg types: DeviceType3): Boolean {
        // This is a linear scan that stops at the first match. With no arguments the loop never
        // runs and the result stays false. For example, GDO.isType(GATE, GDO) returns true on the
        // second element.
        var result = false
        
        for (type in types) {
            if (type == this) {
                result = true
                break
            }
        }
        
        return result
    }

    // Returns the text string rather than the constant name, so printing or concatenating GDO
    // gives "garagedooropener".
    override fun toString(): String {
        return this.mwString
    }
}
