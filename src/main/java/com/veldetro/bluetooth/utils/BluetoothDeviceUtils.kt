package com.veldetro.bluetooth.utils

import android.bluetooth.BluetoothDevice

/**
 * Safely retrieves the name of a Bluetooth device.
 *
 * @param this@getDeviceName The `BluetoothDevice` instance.
 * @return The name of the device, or `null` if the name cannot be retrieved (e.g.,
 *         if the `BLUETOOTH_CONNECT` permission is missing).
 */
fun BluetoothDevice.getDeviceName(): String? {
    // A null name becomes "", so null from here only ever means the permission check threw, never
    // that the device has no name.
    return try {
        // This requires the BLUETOOTH_CONNECT permission.
        this.name ?: ""
    } catch (e: SecurityException) {
        // The required permission is missing, no name can be read.
        null
    }
}

/**
 * Safely retrieves the name of a Bluetooth device, with an optional default value.
 *
 * @param this@getDeviceNameOrDefault The `BluetoothDevice` instance.
 * @param defaultName The default name to return if the device name cannot be retrieved.
 * @return The name of the device, or the `defaultName` if the name cannot be retrieved.
 */
fun BluetoothDevice.getDeviceNameOrDefault(
    defaultName: String = "Unknown(missing BLUETOOTH_CONNECT permission)"
): String {
    // Because an unnamed device yields "", the default replaces only an unreadable name, not an
    // empty one.
    return this.getDeviceName() ?: defaultName
}
