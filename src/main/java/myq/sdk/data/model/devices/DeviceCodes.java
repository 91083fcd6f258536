package myq.sdk.data.model.devices;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Serial-number family prefixes (the two characters after an optional "GW") of each gateway kind;
 * they are the same lists as ProvisioningCodes/GatewayDeviceType. Codes match as exact,
 * case-sensitive strings, so "0a" is not a Wi-Fi GDO prefix. The sets overlap: "23" and "24" are
 * smart hub and home bridge prefixes, and "12" is a Wi-Fi GDO, Wi-Fi RJO and other-gateway prefix,
 * so one code can fall in several sets.
 */
public interface DeviceCodes {

    /**
     * Unmodifiable; add() throws UnsupportedOperationException.
     */
    Set<String> HUB_PREFIXES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList("03", "04", "05")));
    Set<String> SMART_HUB_PREFIXES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList("23", "24", "25", "26")));
    Set<String> HOME_BRIDGE_PREFIXES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList("20", "21", "22", "23", "24", "A2", "A3", "82", "83")));
    Set<String> WIFI_GDO_GATEWAY_PREFIXES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList("0A", "0B", "0C", "0D", "0E", "0F", "10",
            "11", "12", "13", "14", "15", "16", "17", "18")));
    Set<String> WIFI_RJO_PREFIXES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList("12", "27", "28", "2A", "2B", "2D", "32", "86", "A6")));
    Set<String> CM_WIFI_PREFIXES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList("10", "0C")));
    Set<String> WGDO_CAMERA_PREFIXES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList("16", "17", "18")));
    Set<String> ETHERNET_GATEWAY_PREFIXES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList("00", "01", "02", "80", "81")));
    Set<String> CHUB_PREFIXES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList("33", "34")));
    Set<String> OTHER_GATEWAY_PREFIXES = Collections.unmodifiableSet(new HashSet<>(Arrays.asList("12", "C0")));
    Set<String> VKP_GATEWAY_PREFIXES = Collections.unmodifiableSet(new HashSet<>(Collections.singletonList("39")));

    enum LockDirection {
        COUNTER_CLOCKWISE_LOCKED("counterclockwise"),
        COUNTER_CLOCKWISE_UNLOCKED("clockwise"),
        COUNTER_CLOCKWISE_UNKNOWN("unknown");

        public final String val;

        LockDirection(final String val) {
            this.val = val;
        }

        /**
         * Returns the lower-case value, not the constant name.
         */
        @Override
        public String toString() {
            return val;
        }
    }
}
