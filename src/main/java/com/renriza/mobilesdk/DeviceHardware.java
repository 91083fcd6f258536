/*
 * Holds a device's hardware and location details as read from JSON by Gson. Callers get public
 * getters, while the package-private setters mean only code in this package fills or changes the
 * values. The fields are boxed types, so each stays null until it is set or present in the JSON.
 * The firmware info object has no Gson annotations and is created on demand rather than parsed
 * with the rest.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeviceHardware {

    @SerializedName("netcaptureVer")
    private String netcaptureVer;
    @Expose
    @SerializedName("firmwareVer")
    private String firmwareVer;
    @Expose
    @SerializedName("model")
    private String model;
    @Expose
    @SerializedName("partnerId")
    private String partnerId;
    @Expose
    @SerializedName("platform")
    private String platform;
    @Expose
    @SerializedName("countryCode")
    private String countryCode;
    @Expose
    @SerializedName("longitude")
    private Double longitude;
    @Expose
    @SerializedName("latitude")
    private Double latitude;

    private FirmwareInfo firmwareInfo;

    public String getCountryCode() {
        return countryCode;
    }

    public FirmwareInfo getFirmwareInfo() {
        return firmwareInfo;
    }

    public String getFirmwareVersion() {
        return firmwareVer;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getModel() {
        return model;
    }

    public String getNetcaptureVersion() {
        return netcaptureVer;
    }

    /**
     * Creates the FirmwareInfo on the first call and returns that same instance afterwards, so
     * package code can fill it in without a null check.
     */
    FirmwareInfo getOrInitFirmwareInfo() {
        if (firmwareInfo == null) {
            firmwareInfo = new FirmwareInfo();
        }
        return firmwareInfo;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPlatform() {
        return platform;
    }

    void setCountryCode(final String value) {
        this.countryCode = value;
    }

    void setFirmwareInfo(FirmwareInfo firmwareInfo) {
        this.firmwareInfo = firmwareInfo;
    }

    void setFirmwareVersion(final String value) {
        this.firmwareVer = value;
    }

    /**
     * The primitive argument is boxed into the Double field, so once this setter has run the value
     * is no longer null.
     */
    void setLatitude(final double value) {
        this.latitude = value;
    }

    void setLongitude(final double value) {
        this.longitude = value;
    }

    void setModel(final String value) {
        this.model = value;
    }

    void setNetcaptureVersion(final String value) {
        this.netcaptureVer = value;
    }

    void setPartnerId(final String value) {
        this.partnerId = value;
    }

    void setPlatform(final String value) {
        this.platform = value;
    }
}
