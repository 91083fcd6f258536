/*
 * Contract for key-link setup analytics that extends SetupEventTracker with a completion call and
 * with enums for error codes, event names and parameter keys.
 */
package myq.sdk.internal.api.tracker.other;

public interface KeyLinkTracker extends SetupEventTracker {

    enum KeyLinkError {
        NOT_PRIME_MEMBER("not_prime_member"),
        INVALID_REQUEST("invalid_request"),
        SERVER_ERROR("server_error"),
        UNAUTHORIZED_CLIENT("unauthorized_client"),
        TEMPORARY_UNAVAILABLE("temporary_unavailable"),
        NO_ELIGIBLE_ADDR("no_eligible_addr");

        private final String value;

        KeyLinkError(String value) {
            this.value = value;
        }

        public final String getValue() {
            return value;
        }
    }

    enum KeyLinkEvent {
        /**
         * Constant names differ from their strings: SETUP_STARTED is kfg_screen_launched, and
         * SETUP_COMPLETED is just completed.
         */
        SETUP_STARTED("kfg_screen_launched"),
        SETUP_SUCCESS("key_linked"),
        SETUP_COMPLETED("completed"),
        AMZN_ERROR("amzn_error");

        private final String value;

        KeyLinkEvent(String value) {
            this.value = value;
        }

        public final String getValue() {
            return value;
        }
    }

    enum KeyLinkParam {
        /**
         * device_serial_number is the same key string that the camera, lock and in-home parameter
         * enums use.
         */
        KEY_SERIAL_NUMBER("device_serial_number"),
        ERROR_CODE("error_code");

        private final String value;

        KeyLinkParam(String value) {
            this.value = value;
        }

        public final String getValue() {
            return value;
        }
    }

    void trackKeyLinkCompleted();

    /**
     * Redeclares the inherited reportError; here the string parameter is named value rather than
     * errorCode as in InHomeTracker.
     */
    @Override
    void reportError(String value);
}
