/*
 * Plain value holder for a device's name, address and type; the name is returned as the device id.
 */
package com.veldetro.bluetooth.peripherals;

public class PeripheralInfo {

    String name;
    String address;
    DeviceType type;

    public PeripheralInfo(String name, String address, DeviceType type) {
        this.name = name;
        this.address = address;
        this.type = type;
    }

    public String getAddress() { return address; }

    public String getDeviceId() { return name; }

    public DeviceType getDeviceType() { return type; }
}
