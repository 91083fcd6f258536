/*
 * Gson-mapped settings of one device. It has identity fields such as timezone, display name,
 * disabled flag and the AES key string, plus nested objects for camera, mic, speaker, Wi-Fi
 * extender, doorbell, lights, power, gdo and sharing. Getters return the stored objects
 * themselves, so changes made through them alter these settings. Most setters are package-private.
 * clone builds a copy whose nested objects are independent of the original's.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DeviceSettings implements Cloneable {
    @Expose
    @SerializedName("timeZone")
    private String mTimezone;

    @Expose
    @SerializedName("displayName")
    private String mDisplayName;

    @Expose
    @SerializedName("disabled")
    private Boolean mIsDisabled;

    @Expose
    @SerializedName("cam")
    private CamSettings mCamSettings;

    @Expose
    @SerializedName("mic")
    private MicSettings mMicSettings;

    @Expose
    @SerializedName("spk")
    private SpkSettings mSpkSettings;

    @Expose
    @SerializedName("wifiExtend")
    private WifiExtenderSettings mWifiExtenderSettings;

    @Expose
    @SerializedName("doorbell")
    private DoorbellSettings mDoorbellSettings;

    @Expose
    @SerializedName("sharing")
    private Sharing sharing;

    @Expose
    @SerializedName("lightList")
    private List<LightSettings> mLightsSettingsList;

    @Expose
    @SerializedName("pwr")
    private DevicePowerSettings pwr;

    @Expose
    @SerializedName("gdo")
    private DeviceGdoSettings gdo;

    @Expose
    @SerializedName("p2pAes")
    private String p2pAes;

    /**
     * Starts from a shallow copy, then replaces each non-null nested settings object with its
     * clone. The light list is rebuilt as a new ArrayList of cloned elements, so adding or
     * removing lights on the copy leaves the original list alone. Strings and the Boolean are
     * immutable, so the copy shares them. A CloneNotSupportedException is printed and gives null.
     */
    @Override
    protected DeviceSettings clone() {
        try {
            DeviceSettings deviceSettings = (DeviceSettings) super.clone();
            if (deviceSettings != null) {
                if (mCamSettings != null)
                    deviceSettings.mCamSettings = mCamSettings.clone();
                if (mMicSettings != null)
                    deviceSettings.mMicSettings = mMicSettings.clone();
                if (mSpkSettings != null)
                    deviceSettings.mSpkSettings = mSpkSettings.clone();
                if (mWifiExtenderSettings != null)
                    deviceSettings.mWifiExtenderSettings = mWifiExtenderSettings.clone();
                if (mDoorbellSettings != null)
                    deviceSettings.mDoorbellSettings = mDoorbellSettings.clone();
                if (sharing != null)
                    deviceSettings.sharing = sharing.clone();
                if (mLightsSettingsList != null) {
                    deviceSettings.mLightsSettingsList = new ArrayList<>();
                    for (LightSettings lightSettings : mLightsSettingsList) {
                        deviceSettings.mLightsSettingsList.add(lightSettings.clone());

                    }

                }
                if (pwr != null)
                    deviceSettings.pwr = pwr.clone();
                if (gdo != null)
                    deviceSettings.gdo = gdo.clone();
            }
            return deviceSettings;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getAesKey() {
        return p2pAes;
    }

    public CamSettings getCamSettings() {
        return mCamSettings;
    }

    public DeviceGdoSettings getDeviceGdoSettings() {
        return gdo;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public DoorbellSettings getDoorbellSettings() {
        return mDoorbellSettings;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<LightSettings> getLightsSettings() {
        return mLightsSettingsList;
    }

    public MicSettings getMicSettings() {
        return mMicSettings;
    }

    public DevicePowerSettings getPwrSettings() {
        return pwr;
    }

    public Sharing getSharing() {
        return sharing;
    }

    public SpkSettings getSpeakerSettings() {
        return mSpkSettings;
    }

    public String getTimezone() {
        return mTimezone;
    }

    public WifiExtenderSettings getWifiExtenderSettings() {
        return mWifiExtenderSettings;
    }

    void setAesKey(String key) {
        p2pAes = key;
    }


    void setCamSettings(CamSettings settings) {
        mCamSettings = settings;
    }

    /**
     * Sets the display name of this device.
     */
    public void setDisplayName(String name) {
        // A null name is ignored, so this setter cannot clear the display name; an equal name
        // leaves the field as it is.
        if (name != null && !name.equals(mDisplayName)) {
            mDisplayName = name;
        }
    }

    void setDoorbellSettings(DoorbellSettings settings) {
        mDoorbellSettings = settings;
    }

    void setLightsSettings(List<LightSettings> settingsList) {
        mLightsSettingsList = settingsList;
    }

    void setMicSettings(MicSettings settings) {
        mMicSettings = settings;
    }

    public void setPwrSettings(DevicePowerSettings settings) {
        pwr = settings;
    }

    public void setSharing(Sharing sharing){
        this.sharing = sharing;
    }

    void setSpeakerSettings(SpkSettings settings) {
        mSpkSettings = settings;
    }

    public void setTimezone(String timezone) {
        // Same rule as setDisplayName: a null timezone is ignored and cannot clear the stored
        // value.
        if (timezone != null && !timezone.equals(mTimezone)) {
            mTimezone = timezone;
        }
    }

    void setWifiExtenderSettings(WifiExtenderSettings settings) {
        mWifiExtenderSettings = settings;
    }

}
