/*
 * Contract for hub setup analytics that extends SetupEventTracker. The enums give event names,
 * setup and network error codes, hub type values and parameter keys. The methods cover workflow
 * start, status, continue and cancel, hub connection and registration, and sensor and motor setup
 * and pairing. setVgdoSerialNumber, trackHubType and resetForHub take a serial or a hub type
 * instead of naming a setup step.
 */
package myq.sdk.internal.api.tracker.other;

import myq.sdk.common.misc.communication.method.DoorControlApi;

public interface HubTracker extends SetupEventTracker {

    /**
     * Hub Analytics Events
     */
    enum HubEvent {
        HUB_SETUP_STARTED("hub_setup_started"),
        MYQ_CONNECTED_TO_HUB("myq_connected_to_hub"),
        HUB_REGISTERED("hub_registered"),
        SENSOR_SETUP_STARTED("sensor_setup_started"),
        SENSOR_PAIRED("sensor_paired"),
        MOTOR_SETUP_STARTED("motor_setup_started"),
        MOTOR_PAIRED("motor_paired"),
        OEMTX_WORKFLOW_STARTED("oemtx_workflow_started"),
        OEMTX_WORKFLOW_STATUS_UPDATED("oemtx_workflow_status_updated"),
        OEMTX_WORKFLOW_CONTINUED("oemtx_workflow_continued"),
        OEMTX_WORKFLOW_CANCELLED("oemtx_workflow_cancelled");

        private final String value;

        HubEvent(String value) {
            this.value = value;
        }

        public final String getValue() {
            return value;
        }
    }

    /**
     * Hub Error Codes
     */
    enum HubError {
        /**
         * BLUETOOTH_DISCONNECTED has the same string as in VkpError and WgdoError, so that code
         * alone does not tell which setup reported it.
         */
        HUB_IN_INVALID_STATE("hub_in_invalid_state"),
        UNABLE_TO_CONNECT_TO_HUB("unable_to_connect_to_hub"),
        UNABLE_TO_REGISTER_HUB("unable_to_register_hub"),
        UNABLE_TO_PAIR_MOTOR("unable_to_pair_motor"),
        UNABLE_TO_PAIR_SENSOR("unable_to_pair_sensor"),
        BLUETOOTH_DISCONNECTED("bluetooth_disconnected");

        private final String value;

        HubError(String value) {
            this.value = value;
        }

        public final String getValue() {
            return value;
        }
    }

    /**
     * Hub Analytics Parameter Values
     */
    enum HubType {
        /**
         * The strings are chub and smarthub; trackHubType takes one of these constants rather than
         * a free string.
         */
        CHUB_TYPE("chub"),
        SMART_HUB_TYPE("smarthub");

        private final String value;

        HubType(String value) {
            this.value = value;
        }

        public final String getValue() {
            return value;
        }
    }

    /**
     * Hub Analytics Event Parameters
     */
    enum HubParam {
        /**
         * KEY_HUB_SERIAL_NUMBER here is hub_serial_number, while the same constant name in
         * LockParam maps to parent_serial_number.
         */
        KEY_HUB_SERIAL_NUMBER("hub_serial_number"),
        KEY_VGDO_SERIAL_NUMBER("vgdo_serial_number");

        private final String value;

        HubParam(String value) {
            this.value = value;
        }

        public final String getValue() {
            return value;
        }
    }

    /**
     * Hub Network Error Codes
     */
    enum HubNetworkError {
        /**
         * Each string embeds a numbered code suffix. NETWORK_NOT_FOUND_2B adds a 2b variant next
         * to 2, which VkpNetworkError lacks, and ACCOUNT_ADD_ERROR carries no number.
         */
        BAD_PASSWORD("password_error_code_1"),
        NETWORK_NOT_FOUND("network_not_found_error_code_2"),
        NETWORK_NOT_FOUND_2B("network_not_found_error_code_2b"),
        CONNECT_FAILED("connect_failed_error_code_3"),
        UNKNOWN_ERROR("unknown_error_code_4"),
        HANDSHAKE_TIMEOUT("handshake_timeout_error_code_5"),
        DHCP_FAIL("dhcp_fail_error_code_6"),
        DISCONNECTED("disconnected_error_code_7"),
        ACCOUNT_ADD_ERROR("account_add_error");

        private final String value;

        HubNetworkError(String value) {
            this.value = value;
        }

        public final String getValue() {
            return value;
        }
    }

    void trackWorkflowStarted(String serial);
    void setVgdoSerialNumber(String vgdoSerialNumber);
    void trackMotorPaired();
    void trackWorkflowContinued();
    /**
     * signal is a boxed Integer, so it may be null while a learn status is still passed.
     */
    void trackWorkflowStatusUpdated(DoorControlApi.LearnStatus learnStatus, Integer signal);
    void trackHubType(HubType hubType);
    void resetForHub(String serialNumber);

    void trackMyqConnectedToHub();

    void trackHubRegistered();

    void trackSensorSetupStarted();

    void trackMotorSetupStarted();

    /** Sends oemtx_workflow_cancelled. */
    void trackWorkflowCancelled();

    /** Sends sensor_paired. */
    void trackSensorPairedShown();
}
