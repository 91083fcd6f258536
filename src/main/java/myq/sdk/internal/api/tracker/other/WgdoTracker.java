/*
 * Holds the WGDO setup analytics strings: event names, error codes and device type values. It
 * extends SetupEventTracker without adding any methods of its own.
 */
package myq.sdk.internal.api.tracker.other;

public interface WgdoTracker extends SetupEventTracker {

    /**
     * Wgdo Analytics Events
     */
    enum WgdoEvent {
        WGDO_SETUP_STARTED("wgdo_setup_started"),
        MYQ_CONNECTED_TO_WGDO("myq_connected_to_wgdo"),
        WGDO_REGISTERED("wgdo_registered");

        private final String value;

        WgdoEvent(String value) {
            this.value = value;
        }

        public final String getValue() {
            return value;
        }
    }

    /**
     * WGDO Error Codes
     */
    enum WgdoError {
        /**
         * The error strings parallel HubError and VkpError, including the shared
         * bluetooth_disconnected.
         */
        WGDO_IN_INVALID_STATE("wgdo_in_invalid_state"),
        UNABLE_TO_CONNECT_TO_WGDO("unable_to_connect_to_wgdo"),
        UNABLE_TO_REGISTER_WGDO("unable_to_register_wgdo"),
        BLUETOOTH_DISCONNECTED("bluetooth_disconnected");

        private final String value;

        WgdoError(String value) {
            this.value = value;
        }

        public final String getValue() {
            return value;
        }
    }

    /**
     * WGDO Analytics Parameter Values
     */
    enum WgdoType {
        /**
         * Three type values are offered: wgdo, bt_wgdo and falcon_gdo. Nothing in this interface
         * takes a WgdoType, unlike HubTracker.trackHubType.
         */
        WGDO_TYPE("wgdo"),
        BT_WGDO_TYPE("bt_wgdo"),
        FALCON_GDO_TYPE("falcon_gdo");

        private final String value;

        WgdoType(String value) {
            this.value = value;
        }

        public final String getValue() {
            return value;
        }
    }
}
