package com.veldetro.bluetooth.framework;

import com.veldetro.bluetooth.peripherals.PeripheralState;

/**
 * Each constant's name equals its constructor argument, and fromAction relies on this to map an
 * action back to its constant.
 */
public enum BluetoothState implements PeripheralState {

    /**
     * Indicates that the framework was unable to resolve the Bluetooth state of the Bluetooth Peripheral.
     */
    BLUETOOTH_STATE_UNKNOWN("BLUETOOTH_STATE_UNKNOWN"),
    /**
     * Indicates that the Android device does not support Bluetooth LE.
     */
    BLUETOOTH_NOT_SUPPORTED("BLUETOOTH_NOT_SUPPORTED"),
    /**
     * Indicates that Bluetooth is turned off on the Android device.
     */
    BLUETOOTH_OFF("BLUETOOTH_OFF"),
    /**
     * Indicates that location is turned off on the Android device.
     */
    LOCATION_OFF("LOCATION_OFF"),
    /**
     * Indicates that the Bluetooth Peripheral is scanning for nearby Bluetooth devices.
     */
    BLUETOOTH_SCANNING("BLUETOOTH_SCANNING"),
    /**
     * Indicates that a device scan was initiated, but no Bluetooth Peripherals were discovered.
     */
    BLUETOOTH_SCAN_TIMEOUT("BLUETOOTH_SCAN_TIMEOUT"),
    /**
     * Indicates that a device scan discovered a Bluetooth Peripheral.
     */
    BLUETOOTH_DEVICE_DISCOVERED("BLUETOOTH_DEVICE_DISCOVERED"),
    /**
     * Indicates the Bluetooth Peripheral is in the process of establishing a connection with the Android device.
     */
    BLUETOOTH_CONNECTING("BLUETOOTH_CONNECTING"),
    /**
     * Indicates the Bluetooth Peripheral has failed to establish or complete
     * the connection to the Android device.
     */
    BLUETOOTH_CONNECT_FAILURE("BLUETOOTH_CONNECT_FAILURE"),
    /**
     * Indicates the connection has been established.
     */
    BLUETOOTH_CONNECTED("BLUETOOTH_CONNECTED"),
    /**
     * Indicates that the connection to the Bluetooth Peripheral has been terminated.
     */
    BLUETOOTH_DISCONNECTED("BLUETOOTH_DISCONNECTED");

    /**
     * Cached because values() returns a fresh array copy on every call.
     */
    private static final BluetoothState[] VALUES = BluetoothState.values();

    private final String action;

    BluetoothState(String action) {
        // The broadcast action is the shared prefix plus the name. For example, BLUETOOTH_OFF
        // gives com.veldetro.bluetooth.bluetooth.BLUETOOTH_OFF.
        this.action = "com.veldetro.bluetooth.bluetooth.".concat(action);
    }

    /**
     * Retrieves the Bluetooth State enumeration associated with a broadcast event.
     *
     * @param action Broadcast message to be translated into a Bluetooth State.
     * @return Bluetooth state enumeration.  If the Bluetooth state cannot be resolved, will
     * return {@link BluetoothState#BLUETOOTH_STATE_UNKNOWN}
     */
    public static BluetoothState fromAction(String action) {
        BluetoothState state = BLUETOOTH_STATE_UNKNOWN;
        // Strips the prefix so the remainder can be matched against constant names. A bare name
        // without the prefix matches too, and a null action throws NullPointerException.
        action = action.replaceFirst("com.veldetro.bluetooth.bluetooth.", "");
        for (BluetoothState disconnectState : VALUES) {
            // A string that matches no constant leaves the state at BLUETOOTH_STATE_UNKNOWN.
            if (disconnectState.toString().equals(action)) {
                state = disconnectState;
                break;
            }
        }
        return state;
    }

    @Override
    public String getAction() {
        return action;
    }

}
