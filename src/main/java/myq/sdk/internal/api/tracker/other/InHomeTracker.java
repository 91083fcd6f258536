/*
 * Contract for in-home setup analytics that extends SetupEventTracker with a completion call and
 * with enums for event names, error codes and parameter keys.
 */
package myq.sdk.internal.api.tracker.other;

public interface InHomeTracker extends SetupEventTracker {

    void trackInHomeCompleted();

    /**
     * InHome Analytics Events
     */
    enum InHomeEvent {
        /**
         * The event strings mix case: inHome_screen_launched and inHome_linked use a capital H,
         * while inhome_error does not.
         */
        SETUP_STARTED("inHome_screen_launched"),
        SETUP_SUCCESS("inHome_linked"),
        INHOME_ERROR("inhome_error");

        private final String value;

        InHomeEvent(String value) {
            this.value = value;
        }

        public final String getValue() {
            return value;
        }
    }

    /**
     * InHome Error Codes
     */
    enum InHomeError {
        /**
         * The same five strings appear in KeyLinkError, which adds not_prime_member.
         */
        INVALID_REQUEST("invalid_request"),
        SERVER_ERROR("server_error"),
        UNAUTHORIZED_CLIENT("unauthorized_client"),
        TEMPORARY_UNAVAILABLE("temporary_unavailable"),
        NO_ELIGIBLE_ADDR("no_eligible_addr");

        private final String value;

        InHomeError(String value) {
            this.value = value;
        }

        public final String getValue() {
            return value;
        }
    }

    /**
     * InHome Analytics Event Parameters
     */
    enum InHomeParam {
        INHOME_SERIAL_NUMBER("device_serial_number"),
        ERROR_CODE("error_code");

        private final String value;

        InHomeParam(String value) {
            this.value = value;
        }

        public final String getValue() {
            return value;
        }
    }

    /**
     * Redeclares the inherited reportError with a parameter named errorCode; ERROR_CODE in
     * InHomeParam holds the matching key string.
     */
    @Override
    void reportError(String errorCode);
}
