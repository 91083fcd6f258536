/*
 * Wraps the "serial_number" object as a SerialNumber. It is null when the response lacks that key.
 */
package com.veldetro.network.framework.model.provisioningservice;

public final class SerialNumberResponse {

    @com.google.gson.annotations.SerializedName("serial_number")
    private SerialNumber serialNumber;

    public final SerialNumber getSerialNumber() {
        return serialNumber;
    }
}
