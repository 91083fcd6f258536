/*
 * Lists the device kinds that PeripheralManager.createPeripheral can build, plus UNKNOWN.
 */
package com.veldetro.bluetooth.peripherals;

public enum DeviceType {
    UNKNOWN,
    LOCK_LOCKITRON,
    TEND_CAMERA,
    CHUB
}
