/*
 * Plain Gson data holder: its four string fields are filled only by deserialization from JSON keys
 * of the same names, because no constructor or setter assigns them. Callers read them through the
 * getters, and a field stays null when its key is absent.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeviceSetupInfo {
    @SerializedName("deviceModel")
    @Expose
    private String deviceModel;

    @SerializedName("partnerId")
    @Expose
    private String partnerId;

    @SerializedName("serverDomain")
    @Expose
    private String serverDomain;

    @SerializedName("systemModel")
    @Expose
    private String systemModel;

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getServerDomain() {
        return serverDomain;
    }

    public String getSystemModel() {
        return systemModel;
    }
}
