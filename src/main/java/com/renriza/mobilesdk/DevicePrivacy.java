/*
 * Holds one privacy entry for a device: its status, privacy level and access type, plus its own id
 * and the device id, read from JSON by Gson. All setters are public, but id has no setter in this
 * class.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DevicePrivacy {

    @Expose
    @SerializedName("status")
    private String status;
    @Expose
    @SerializedName("privacyLevel")
    private DevicePrivacyLevel privacyLevel;
    @Expose
    @SerializedName("accessType")
    private DeviceAccessType accessType;
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("deviceId")
    private String deviceId;



    public DeviceAccessType getAccessType() {
        return accessType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getId() {
        return id;
    }

    public DevicePrivacyLevel getPrivacyLevel() {
        return privacyLevel;
    }

    /**
     * Status is kept as a plain string, unlike the level and the access type, so its values are
     * not checked here.
     */
    public String getStatus() {
        return status;
    }


    public void setAccessType(DeviceAccessType accessType) {
        this.accessType = accessType;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setPrivacyLevel(DevicePrivacyLevel privacyLevel) {
        this.privacyLevel = privacyLevel;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
