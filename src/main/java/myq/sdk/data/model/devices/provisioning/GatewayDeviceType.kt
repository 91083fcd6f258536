/*
 * Maps device serial numbers and type strings to gateway and device kinds. Each entry carries a
 * type string and a list of two-character serial prefixes taken from ProvisioningCodes.
 * getSerialPrefix extracts the two characters that lookupDeviceType and
 * provisioningDeviceTypeBySerialNumber match against, while fromTypeString matches on typeString.
 * The two serial lookups differ: one tests a fixed chain of code sets and falls back to
 * GATEWAY_WGDO, and the other scans entries in declaration order and falls back to UNKNOWN.
 */
package myq.sdk.data.model.devices.provisioning

import kotlin.text.removePrefix

enum class GatewayDeviceType(val typeString: String = "", val prefixes: List<String> = emptyList()) {
    UNKNOWN("unknown", emptyList()),

    GATEWAY_WGDO("wifigdogateway", ProvisioningCodes.getSetupCodes()),

    GATEWAY_SMART_HUB("smarthub", ProvisioningCodes.getActiveCodes()),

    TYPE_C_HUB("chub", ProvisioningCodes.getWaitingCodes()),

    GATEWAY_RJO("wifirjo", ProvisioningCodes.getPairingCodes()),

    GATEWAY_HOME_BRIDGE("homebridge", ProvisioningCodes.getConnectedCodes()),

    GATEWAY_HUB("hub", ProvisioningCodes.getInitialCodes()),

    GATEWAY_ETHERNET("ethernetgateway", ProvisioningCodes.getReadyCodes()),

    TYPE_VIDEO_KEYPAD("vkpgateway", ProvisioningCodes.getRetryCodes()),

    WGDO_CRAFTSMAN("", ProvisioningCodes.getResetCodes()),

    WGDO_WITH_CAMERA("", ProvisioningCodes.getErrorCodes()),

    WGDO_PHOENIX("", ProvisioningCodes.getFailureCodes()),

    VGDO,

    GDO,

    GATE,

    LAMP,

    CDO,

    LED_LIGHT,

    SENSOR;

    companion object {
        /**
         * Lazily cached entry array, scanned by provisioningDeviceTypeBySerialNumber.
         */
        private val allValues by lazy { values() }

        /**
         * Determine the GatewayDeviceType by the first two characters of the
         * serialNumber after an optional "GW" prefix. These (2) characters will
         * indicate what type of gateway this should be.
         *
         * @param serialNumber - Gateway's serialNumber
         */
        @JvmStatic
        fun lookupDeviceType(serialNumber: String?): GatewayDeviceType {
            val detectPrefix = getSerialPrefix(serialNumber)
            // Checks run in this order and the first hit wins; a prefix matching none of them,
            // including "xx" from a short or null serial, yields GATEWAY_WGDO, so this never
            // returns UNKNOWN.
            return when {
                ProvisioningCodes.getActiveCodes().contains(detectPrefix) -> GATEWAY_SMART_HUB
                ProvisioningCodes.getWaitingCodes().contains(detectPrefix) -> TYPE_C_HUB
                ProvisioningCodes.getPairingCodes().contains(detectPrefix) -> GATEWAY_RJO
                ProvisioningCodes.getConnectedCodes().contains(detectPrefix) -> GATEWAY_HOME_BRIDGE
                ProvisioningCodes.getInitialCodes().contains(detectPrefix) -> GATEWAY_HUB
                ProvisioningCodes.getReadyCodes().contains(detectPrefix) -> GATEWAY_ETHERNET
                ProvisioningCodes.getRetryCodes().contains(detectPrefix) -> TYPE_VIDEO_KEYPAD
                else -> GATEWAY_WGDO
            }
        }

        /**
         * Determine the GatewayDeviceType whose prefixes contain the first two
         * characters of the serialNumber after an optional "GW" prefix.
         *
         * @param serialNumber - Device's serialNumber
         */
        @JvmStatic
        fun provisioningDeviceTypeBySerialNumber(serialNumber: String?): GatewayDeviceType {
            val detectPrefix = getSerialPrefix(serialNumber)
            // Scans in declaration order, so the first entry listing the prefix wins; the entries
            // from VGDO onward have no prefixes and never match.
            return allValues.find { it.prefixes.contains(detectPrefix) } ?: UNKNOWN
        }

        /**
         * Convert a known __String__ to a `GatewayDeviceType`.
         */
        @JvmStatic
        fun fromTypeString(typeString: String?): GatewayDeviceType {
            return values().find { it.typeString == typeString } ?: UNKNOWN
        }

        @JvmStatic
        fun getSerialPrefix(serialNumber: String?): String =
            if ((serialNumber?.length ?: 0) >= SERIALNUMBER_LENGTH) {
                // Length is checked before one leading GW is stripped, so at least eight
                // characters remain and substring(0, 2) cannot fail: GW12345678 gives 12, while a
                // nine-character serial gives xx.
                serialNumber?.removePrefix(GATEWAY_PREFIX)?.substring(0, 2)
            } else {
                "xx"
            } ?: "xx"

        const val GATEWAY_PREFIX = "GW"
        const val SERIALNUMBER_LENGTH = 10
    }
}
