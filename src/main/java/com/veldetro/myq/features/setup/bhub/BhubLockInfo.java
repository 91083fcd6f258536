/*
 * Immutable holder for a lock's name, serial number and gateway ID, all set once in the
 * constructor and only read through the getters; toString returns the name, or an empty string
 * when the name is null.
 */
package com.veldetro.myq.features.setup.bhub;

public final class BhubLockInfo {
    private final String name;
    private final String serialNumber;
    private final String gatewayId;

    public BhubLockInfo(String name, String serialNumber, String gatewayId) {
        this.name = name;
        this.serialNumber = serialNumber;
        this.gatewayId = gatewayId;
    }

    public final String getSerialNumber() {
        return serialNumber;
    }

    public final String getName() {
        return name;
    }

    public final String getGatewayId() {
        return gatewayId;
    }

    @Override
    public String toString() {
        String str = name;
        return str == null ? "" : str;
    }
}
