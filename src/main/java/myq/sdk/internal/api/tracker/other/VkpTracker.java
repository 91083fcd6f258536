/*
 * Contract for VKP setup analytics that extends SetupEventTracker. The enums list event names,
 * setup error codes and network error codes, and the methods add the Wi-Fi reconfiguration, opener
 * setup and opener pairing steps.
 */
package myq.sdk.internal.api.tracker.other;

public interface VkpTracker extends SetupEventTracker {

    /**
     * Vkp Analytics Events
     */
    enum VkpEvent {
        VKP_SETUP_STARTED("vkp_setup_started"),
        MYQ_CONNECTED_TO_VKP("myq_connected_to_vkp"),
        VKP_REGISTERED("vkp_registered"),
        OPENER_SETUP_STARTED("opener_setup_started"),
        OPENER_PAIRED("opener_paired"),
        WIFI_RECONFIGURATION_STARTED("wifi_reconfiguration_started");

        private final String value;

        VkpEvent(String value) {
            this.value = value;
        }

        public final String getValue() {
            return value;
        }
    }

    /**
     * Vkp Error Codes
     */
    enum VkpError {
        /**
         * bluetooth_disconnected is shared with the hub and WGDO error enums.
         */
        VKP_IN_INVALID_STATE("vkp_in_invalid_state"),
        UNABLE_TO_CONNECT_TO_VKP("unable_to_connect_to_vkp"),
        UNABLE_TO_REGISTER_VKP("unable_to_register_vkp"),
        UNABLE_TO_PAIR_OPENER("unable_to_pair_opener"),
        BLUETOOTH_DISCONNECTED("bluetooth_disconnected");

        private final String value;

        VkpError(String value) {
            this.value = value;
        }

        public final String getValue() {
            return value;
        }
    }

    /**
     * Vkp Network Error Codes
     */
    enum VkpNetworkError {
        /**
         * Same strings as HubNetworkError, except that network_not_found_error_code_2b has no
         * counterpart here.
         */
        BAD_PASSWORD("password_error_code_1"),
        NETWORK_NOT_FOUND("network_not_found_error_code_2"),
        CONNECT_FAILED("connect_failed_error_code_3"),
        UNKNOWN_ERROR("unknown_error_code_4"),
        HANDSHAKE_TIMEOUT("handshake_timeout_error_code_5"),
        DHCP_FAIL("dhcp_fail_error_code_6"),
        DISCONNECTED("disconnected_error_code_7"),
        ACCOUNT_ADD_ERROR("account_add_error");

        private final String value;

        VkpNetworkError(String value) {
            this.value = value;
        }

        public final String getValue() {
            return value;
        }
    }

    /**
     * The VKP-specific methods take no arguments, unlike the hub workflow start call, which takes
     * a serial.
     */
    void trackWifiReconfigurationStarted();

    void trackOpenerPaired();

    /** Sends opener_setup_started. */
    void trackOpenerSetupStarted();
}
