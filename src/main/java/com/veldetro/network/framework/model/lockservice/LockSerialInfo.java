/*
 * Read-only Gson mapping of a lock's printed serial and its serial number. Neither field is
 * initialized, so either getter returns null when its key is absent.
 */
package com.veldetro.network.framework.model.lockservice;

public final class LockSerialInfo {

    @com.google.gson.annotations.SerializedName("printedSerialNumber")
    private String printedSerialNumber;
    @com.google.gson.annotations.SerializedName("serialNumber")
    private String serialNumber;

    public final String getPrintedSerialNumber() {
        return printedSerialNumber;
    }

    public final String getSerialNumber() {
        return serialNumber;
    }
}
