/*
 * Four Bluetooth command kinds, including UNKNOWN; none of the constants carries data.
 */
package com.veldetro.communication.bluetooth;

public enum BluetoothCommand {
    ADD_LOCK,
    GET_STATE,
    UPDATE_LOCK,
    UNKNOWN;
}
