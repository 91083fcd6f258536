package com.veldetro.bluetooth.peripherals.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model of a scanned network. Field initializers act as defaults when a key is absent,
 * because Gson builds the object through the implicit no-arg constructor. Serializable, so a
 * ScanResults that holds it can be parceled.
 */
public final class WifiNetwork implements Serializable {
    @SerializedName("ssid")
    @Expose
    private String ssid;

    @SerializedName("strength")
    @Expose
    private int strength;

    /**
     * Boxed types stay null when the key is missing. strength, a primitive, falls back to 0
     * instead.
     */
    @SerializedName("secure")
    @Expose
    private Boolean secure;

    @SerializedName("channel")
    @Expose
    private Integer channel;

    @SerializedName("mac_address")
    @Expose
    private String macAddress;

    @SerializedName("securityProtocol")
    @Expose
    private String securityProtocol = "";

    /**
     * -100 is used when the JSON carries no rssi.
     */
    @SerializedName("rssi")
    @Expose
    private int rssi = -100;

    @SerializedName("security")
    @Expose
    private String security = "";

    public final String getSsid() {
        return ssid;
    }

    public final int getStrength() {
        return strength;
    }

    public final int getRssi() {
        return rssi;
    }

    public final String getSecurityProtocol() {
        return securityProtocol;
    }

    public final String getSecurity() {
        return security;
    }

}
