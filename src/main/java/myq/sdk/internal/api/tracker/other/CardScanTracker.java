package myq.sdk.internal.api.tracker.other;

/**
 * Wifi reconfiguration (wrjo) setup events. The strings are reported as written.
 */
public interface CardScanTracker extends SetupEventTracker {

    /**
     * Wrjo Analytics Events
     */
    enum WrjoEvent {
        WRJO_SETUP_STARTED("wrjo_setup_started"),
        MYQ_CONNECTED_TO_WRJO("myq_connected_to_wrjo"),
        WRJO_REGISTERED("wrjo_registered");

        private final String value;

        WrjoEvent(String value) {
            this.value = value;
        }

        public final String getValue() {
            return value;
        }
    }

    /**
     * Wrjo Error Codes
     */
    enum CardScanError {
        WRJO_IN_INVALID_STATE("wrjo_in_invalid_state"),
        UNABLE_TO_CONNECT_TO_WRJO("unable_to_connect_to_wrjo"),
        UNABLE_TO_REGISTER_WRJO("unable_to_register_wrjo");

        private final String value;

        CardScanError(String value) {
            this.value = value;
        }

        public final String getValue() {
            return value;
        }
    }
}
