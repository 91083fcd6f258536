/*
 * Wraps the Ethernet details of a device's network, read from the JSON key eth, with a
 * package-private setter.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeviceNetwork {

    @Expose
    @SerializedName("eth")
    private DeviceNetworkEth eth;

    public DeviceNetworkEth getEthernet() {
        return eth;
    }

    void setEthernet(DeviceNetworkEth value) {
        eth = value;
    }
}
