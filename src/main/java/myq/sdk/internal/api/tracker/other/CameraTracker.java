/*
 * Contract for camera analytics that extends SetupEventTracker with camera-specific calls. The
 * enums supply event names, error codes and parameter keys as strings, plus two int-valued states
 * where 1 means enabled or success and 0 means disabled or failure. Most track methods take a
 * camera serial first, then strings for the type, screen, status or error detail. Alert history
 * and generic category-and-action events are covered as well.
 */
package myq.sdk.internal.api.tracker.other;

import myq.sdk.common.misc.features.history.AccessEventAndTendData;
import myq.sdk.data.model.analytics.AnalyticsEvents;

public interface CameraTracker extends SetupEventTracker {

    /**
     * Some strings differ from their constant names. For example, CAMERA_CONNECTED is
     * camera_bluetooth_connected and VIDEO_ASSOCIATION_SUCCESS is video_association, so match
     * reported data by the string, not the constant.
     */
    enum CameraEvent {
        CAMERA_SETUP_STARTED("setup_started"),
        DISCOVERING_STARTED("discovering_started"),
        CAMERA_DISCOVERED("camera_discovered"),
        CAMERA_CONNECTED("camera_bluetooth_connected"),
        WIFI_FOUND("wifi_networks_found"),
        WIFI_NETWORK_MISMATCH("wifi_network_mismatch"),
        CAMERA_CONNECTED_TO_TEND("camera_connected_to_tend"),
        SYNC_SUCCESSFUL("sync_successful"),
        SETUP_SUCCESS("setup_success"),
        ALERT_TOGGLED_STATE("alert_toggled_state"),
        PROVISIONING("provisioning"),
        LOGIN("login"),
        VIDEO_ASSOCIATION_SUCCESS("video_association");

        private final String value;

        CameraEvent(String value) {
            this.value = value;
        }

        public final String getValue() {
            return value;
        }
    }

    /**
     * Some strings drop words from the constant name: UNABLE_TO_FIND_WIFI is missing_network, and
     * CAMERA_UNABLE_TO_CONNECT_TO_TEND is unable_to_connect_to_tend.
     */
    enum CameraError {
        CAMERA_INVALID_STATE("camera_in_invalid_state"),
        UNABLE_TO_DISCOVER_CAMERA("unable_to_discover_camera"),
        CAMERA_UNABLE_TO_CONNECT_TO_TEND("unable_to_connect_to_tend"),
        UNABLE_TO_CONNECT_TO_BLE("unable_to_connect_to_bluetooth"),
        UNABLE_TO_FIND_WIFI("missing_network"),
        WRONG_PASSWORD("wrong_password"),
        UNABLE_TO_SYNC_DEVICES("unable_to_sync_devices"),
        UNABLE_TO_FINALIZE("unable_to_finalize"),
        UNABLE_TO_SET_GDO_ID_TO_CAMERA("unable_to_set_gdo_id_to_camera"),
        ALERT_TOGGLE_ERROR("alert_toggle_error"),
        CAMERA_GDO_LINKING_ERROR("gdo_linking_error"),
        WE_APOLOGIZE_CANNOT_CONNECT("we_apologize_cannot_connect"),
        WE_APOLOGIZE_CANNOT_DISCOVER("we_apologize_cannot_discover"),
        VIDEO_ACCESS_ERROR("video_access_error");

        private final String value;

        CameraError(String value) {
            this.value = value;
        }

        public final String getValue() {
            return value;
        }
    }

    /**
     * SERIAL_NUMBER and PARENT_SERIAL_NUMBER use the same key strings as LockParam, and
     * device_serial_number also appears in the key-link and in-home parameter enums, so events
     * from different trackers share these keys.
     */
    enum CameraParam {
        SERIAL_NUMBER("device_serial_number"),
        PARENT_SERIAL_NUMBER("parent_serial_number"),
        LIVE_STREAM_STARTED("live_stream_started"),
        LIVE_STREAM_STOPPED("live_stream_stopped"),
        SOURCE_SCREEN("source_screen"),
        TOGGLE_VALUE("toggle_value"),
        ALERT_ID("alert_id"),
        ACTIVATION_STATUS("activation_status"),
        SOURCE("source"),
        LOGIN_COUNTER("login_counter"),
        LINKING_INITIATED("linking_initiated"),
        LINKING_SUCCESS("linking_success"),
        LINKING_FAILED("linking_failed"),
        MOTION_EVENT_ID("motion_event_id"),
        GDO_STATE("gdo_state");

        private final String value;

        CameraParam(String value) {
            this.value = value;
        }

        public final String getValue() {
            return value;
        }
    }

    /**
     * Both int enums map the positive case to 1 and the negative case to 0; for example,
     * TOGGLE_DISABLED.getValue() returns 0.
     */
    enum ToggleState {
        TOGGLE_ENABLED(1),
        TOGGLE_DISABLED(0);

        private final int value;

        ToggleState(int value) {
            this.value = value;
        }

        public final int getValue() {
            return value;
        }
    }

    enum ResultState {
        SUCCESS(1),
        FAILURE(0);

        private final int value;

        ResultState(int value) {
            this.value = value;
        }

        public final int getValue() {
            return value;
        }
    }

    void trackAlertHistory(AccessEventAndTendData alert, boolean startup);
    /**
     * The result is a boxed Boolean, so callers may pass null as well as true or false.
     */
    void trackCameraAnalyticsEvent(AnalyticsEvents.AnalyticsCategory eventCategory, AnalyticsEvents.AnalyticsAction eventAction, Boolean result, String resultDetails);
    void trackCameraSetupFailure(String serial);
    void trackCameraDiscovered(String serial, String type);
    void trackCameraVideoAccess(String serial, String screen, String result);
    void trackCameraDiscoveringStarted(String serial, String gdoSerial);
    void trackCameraWifiNetworksFound(String serial, String type);
    /**
     * Unlike the other methods, this one takes the parameter key as a CameraParam rather than a
     * string, so only the keys listed in that enum can be used.
     */
    void trackCameraEventWithParams(CameraParam key, String value, String serial, String type);
    void trackCameraSyncSuccessful(String serial, String errorCode, String value);
    void trackCameraSetupError(String serial, String parentSerial, String value, String errorStatus, String networkStatus);
    void trackCameraSetupSuccess(String serial, String value, String imei);
    /**
     * This takes the same first three parameters as trackCameraDiscoveryResult but leaves out the
     * error and network status strings. Here serial is an int, and value is a boxed Integer that
     * may be null.
     */
    void trackCameraDiscoveryResultSimple(int serial, String from, Integer value);
    void trackCameraTendConnection(String serial, String tendComment, String bleCommit, String bleError);
    void trackCameraBluetoothConnected(String serial, String wifiStatus);
    void trackCameraConnectedToTend(String serial, String sourceScreen);
    void trackCameraWifiNetworkMismatch(String serial, String gdoSerial);
    void trackCameraDiscoveryResult(int serial, String from, Integer value, String errorStatus, String networkStatus);

    void trackCameraEvent(String serial, String value);
}
