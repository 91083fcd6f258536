/*
 * Holds a device's Ethernet and Wi-Fi connection details as parsed by Gson. The public getters
 * have descriptive names, while the package-private setters are named after the JSON keys.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeviceNetworkEth {

    @Expose
    @SerializedName("gip")
    private String gip;
    @Expose
    @SerializedName("lip")
    private String lip;
    @Expose
    @SerializedName("lport")
    private Integer lport;
    @Expose
    @SerializedName("mac")
    private String mac;
    @Expose
    @SerializedName("uip")
    private String uip;
    @Expose
    @SerializedName("uport")
    private Integer uport;
    @Expose
    @SerializedName("wifiName")
    private String wifiName;
    @Expose
    @SerializedName("wifiStrength")
    private Integer wifiStrength;

    public String getGlobalIp() {
        return gip;
    }

    public String getLocalIp() {
        return lip;
    }

    /**
     * A missing lport reads as 0, so callers cannot tell an absent port from a port of 0;
     * getUpnpPort behaves the same way.
     */
    public int getLocalPort() {
        return lport == null ? 0 : lport;
    }

    public String getMacAddress() {
        return mac;
    }

    public String getNetworkName() {
        return wifiName;
    }

    /**
     * Unlike the port getters, this returns the boxed value, so it is null when wifiStrength was
     * not in the JSON or was never set.
     */
    public Integer getStrength() {
        return wifiStrength;
    }

    public String getUpnpIp() {
        return uip;
    }

    public int getUpnpPort() {
        return uport == null ? 0 : uport;
    }

    void setGip(String value) {
        gip = value;
    }

    void setLip(String value) {
        lip = value;
    }

    void setLport(Integer value) {
        lport = value;
    }

    void setMac(String value) {
        mac = value;
    }

    void setUip(String value) {
        uip = value;
    }

    void setUport(Integer value) {
        uport = value;
    }

    void setWifiName(String value) {
        wifiName = value;
    }

    void setWifiStrength(Integer value) {
        wifiStrength = value;
    }
}
