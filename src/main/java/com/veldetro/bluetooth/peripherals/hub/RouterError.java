/*
 * Router connection error codes for the hub, with readable messages. Codes 0x00 to 0x07 fit a byte
 * unchanged, and 0x00 means no error. getValue returns the byte and getMessage the text, and this
 * enum does no byte-to-constant decoding.
 */
package com.veldetro.bluetooth.peripherals.hub;

public enum RouterError {
    NO_ERROR                (0x00, "no error"),
    BAD_PASSWORD            (0x01, "bad password"),
    NETWORK_NOT_FOUND       (0x02, "network not found"),
    CONNECT_ROUTER_FAILED   (0x03, "failed to connect to reouter"),
    UNKNOWN_ERROR           (0x04, "unknown error"),
    HANDSHAKE_TIMEOUT       (0x05, "handshake timeout"),
    DHCP_FAILURE            (0x06, "dhcp failure"),
    DISCONNECTED            (0x07, "disconnected from router(wrong password)"),
    ;

    private final byte value;
    private final String message;

    RouterError(int value, String message) {
        this.value = (byte) value;
        this.message = message;
    }

    public final String getMessage() {
        return this.message;
    }

    public final byte getValue() {
        return this.value;
    }
}
