/*
 * Gson-mapped set of capability groups reported for a device, one field per JSON key. Each field
 * is bound to a short key by @SerializedName and marked with @Expose for Gson instances that
 * require it. Getters are public, while setters are package-private so only code in this package
 * fills the object. A group whose key is absent in the JSON stays null.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DeviceCapabilities {
    @Expose
    @SerializedName("cam")
    private CamCapabilities cam;

    @Expose
    @SerializedName("mic")
    private MicCapabilities mic;

    @Expose
    @SerializedName("spk")
    private SpkCapabilities spk;

    @Expose
    @SerializedName("doorbell")
    private DoorbellCapabilities doorbell;
    
    @Expose
    @SerializedName("event")
    private EventCapabilities event;
    
    @Expose
    @SerializedName("pwr")
    private DevicePowerCapabilities pwr;
    
    @Expose
    @SerializedName("wifiExtend")
    private WifiExtenderCapabilities wifiExtend;
    
    /**
     * Holds one entry per light; stays null, not empty, when the JSON has no "lightList".
     */
    @Expose
    @SerializedName("lightList")
    private List<LightCapabilities> lightList;

    public CamCapabilities getCamCapabilities() {
        return cam;
    }

    public DoorbellCapabilities getDoorbellCapabilities() {
        return doorbell;
    }

    public EventCapabilities getEventCapabilities() {
        return event;
    }
    
    public List<LightCapabilities> getLightCapabilities() {
        return lightList;
    }

    public MicCapabilities getMicCapabilities() {
        return mic;
    }

    public DevicePowerCapabilities getPowerCapabilities() {
        return pwr;
    }

    /**
     * Reads the field bound to the "spk" key; getter names here do not always match the JSON keys.
     */
    public SpkCapabilities getSpeakerCapabilities() {
        return spk;
    }

    public WifiExtenderCapabilities getWifiExtendCapabilities() {
        return wifiExtend;
    }

    void setCamCapabilities(CamCapabilities cam) {
        this.cam = cam;
    }

    void setDoorbellCapabilities(DoorbellCapabilities doorbell) {
        this.doorbell = doorbell;
    }

    void setEventCapabilities(EventCapabilities event) {
        this.event = event;
    }

    void setLightCapabilities(List<LightCapabilities> lightList) {
        this.lightList = lightList;
    }

    void setMicCapabilities(MicCapabilities mic) {
        this.mic = mic;
    }

    void setPowerCapabilities(DevicePowerCapabilities pwr) {
        this.pwr = pwr;
    }

    void setSpeakerCapabilities(SpkCapabilities spk) {
        this.spk = spk;
    }

    void setWifiExtendCapabilities(WifiExtenderCapabilities wifiExtend) {
        this.wifiExtend = wifiExtend;
    }
}
