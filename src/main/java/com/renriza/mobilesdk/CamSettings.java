package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Settings for operational parameters of the given camera
 */

public class CamSettings implements Cloneable {
    @SerializedName("burnInTimestampLive")
    @Expose
    private Boolean burnInTimestampLive;

    @SerializedName("burnInTimestampRecording")
    @Expose
    private Boolean burnInTimestampRecording;

    @SerializedName("codec")
    @Expose
    private String codec;

    @SerializedName("fps")
    @Expose
    private Double fps;

    @SerializedName("flickerRate")
    @Expose
    private Integer flickerRate;

    @SerializedName("ir")
    @Expose
    private Integer ir;

    @SerializedName("motionEnabled")
    @Expose
    private Boolean motionEnabled;

    @SerializedName("motionSens")
    @Expose
    private Integer motionSens;

    @SerializedName("motionService")
    @Expose
    private DeviceServiceSettings motionService;

    @SerializedName("motionZoneMask")
    @Expose
    private String motionZoneMask;

    @Deprecated
    private String p2pAes;

    @SerializedName("quality")
    @Expose
    private Integer quality;

    @SerializedName("res")
    @Expose
    private String res;

    @SerializedName("rotation")
    @Expose
    private Integer rotation;

    @SerializedName("videoAutoAdjust")
    @Expose
    private Boolean videoAutoAdjust;

    @SerializedName("viewState")
    @Expose
    private ViewState viewState;

    @SerializedName("vision")
    @Expose
    private DeviceSettingsCamVision vision;

    /**
     * super.clone() copies fields shallowly, so the nested mutable objects are cloned too; editing
     * the copy then leaves the original alone. Strings and boxed values are immutable and can be
     * shared.
     */
    @Override
    protected CamSettings clone() throws CloneNotSupportedException {
        CamSettings camSettings = (CamSettings) super.clone();
        if (this.viewState != null) camSettings.viewState = this.viewState.clone();
        if (this.motionService != null) camSettings.motionService = this.motionService.clone();
        if (this.vision != null) camSettings.vision = this.vision.clone();
        return camSettings;
    }

    /**
     * gets current resolution id
     *
     * @see Resolution
     * @see #setResolution(Resolution)
     * @see #setResolution(String)
     *
     * @return id of the video resolution currently set
     */
    public String getResolutionId() {
        return res;
    }

    public String getAesKey() {
        return p2pAes;
    }

    public Double getFps() {
        return fps;
    }

    /**
     * A missing rotation reads as REGULAR.
     */
    public Device.Rotation getRotation() {
        if (rotation == null) {
            return Device.Rotation.REGULAR;
        } else {
            Device.Rotation rotationEnum = Device.Rotation.fromValue(this.rotation);
            return rotationEnum;
        }
    }

    /**
     * A missing IR value reads as NONE.
     */
    public Device.IRMode getIrMode() {
        if (this.ir == null) {
            return Device.IRMode.NONE;
        }
        return Device.IRMode.fromValue(this.ir);
    }

    public Integer getQuality() {
        return this.quality;
    }

    public boolean isVideoAutoAdjustEnabled() {
        return videoAutoAdjust != null && videoAutoAdjust;
    }

    public Integer getMotionSensitivity() {
        return motionSens;
    }

    public ViewState getViewState() {
        return viewState;
    }

    public DeviceServiceSettings getMotionServiceSettings() {
        return motionService;
    }

    public String getMotionZoneMask() {
        return motionZoneMask;
    }

    public boolean isMotionEnabled() {
        if (motionEnabled == null) {
            return false;
        }
        return motionEnabled;
    }

    public boolean getBurnInTimestampLive() {
        if (burnInTimestampLive == null) return false;
        return burnInTimestampLive;
    }

    public boolean getBurnInTimestampRecording() {
        if (burnInTimestampRecording == null) return false;
        return burnInTimestampRecording;
    }

    public DeviceSettingsCamVision getVision() {
        return vision;
    }

    void setAesKey(String key) {
        p2pAes = key;
    }

    public void setBurnInTimestampLive(boolean burnInTimestamp) {
        // We do this, because we want to make sure we are not updating to the exact same value.
        if (this.burnInTimestampLive == null || this.burnInTimestampLive != burnInTimestamp) {
            this.burnInTimestampLive = burnInTimestamp;
        }
    }

    public void setBurnInTimestampRecording(boolean burnInTimestamp) {
        // We do this, because we want to make sure we are not updating to the exact same value.
        if (this.burnInTimestampRecording == null || this.burnInTimestampRecording != burnInTimestamp) {
            this.burnInTimestampRecording = burnInTimestamp;
        }
    }

    public void setFps(double fps) {
        // We do this, because we want to make sure we are not updating to the exact same value.
        if (this.fps == null || this.fps != fps) {
            this.fps = fps;
        }
    }

    public void setIrMode(Device.IRMode mode) {
        // The mode must be non-null. The Integer field is unboxed, so the comparison below is by
        // value.
        int iModeInt = mode.getValue();
        if (this.ir == null || this.ir != iModeInt) {
            this.ir = iModeInt;
        }
    }

    public void setMotionEnabled(boolean enabled) {
        // We do this, because we want to make sure we are not updating to the exact same value.
        if (motionEnabled == null || motionEnabled != enabled) {
            motionEnabled = enabled;
        }
    }

    /**
     * Unlike its neighbours, this assigns unconditionally.
     */
    public void setMotionSensitivity(int sensitivity) {
        motionSens = sensitivity;
    }

    void setMotionServiceSettings(DeviceServiceSettings deviceServiceSettings) {
        this.motionService = deviceServiceSettings;
    }

    public void setMotionZoneMask(String maskBase64) {
        // A null maskBase64 clears the stored mask.
        if (this.motionZoneMask == null || !this.motionZoneMask.equals(maskBase64)) {
            this.motionZoneMask = maskBase64;
        }
    }

    public void setQuality(int quality) {
        // We do this, because we want to make sure we are not updating to the exact same value.
        if (this.quality == null || this.quality != quality) {
            this.quality = quality;
        }
    }

    /**
     * Not validated against the capability list; null clears the resolution.
     */
    public void setResolution(String resolution) {
        this.res = resolution;
    }

    public void setResolution(Resolution resolution) {
        // A null resolution leaves the current id unchanged. Without an id, the text of
        // resolution.toString() is stored instead.
        if (resolution != null) {
            String resId = resolution.getId();
            if (resId != null) {
                this.res = resId;
            } else {
                this.res = resolution.toString();
            }
        }
    }

    public void setRotation(Device.Rotation rotation) {
        // The rotation must be non-null, because getValue is called before any check.
        int rotInt = rotation.getValue();
        // We do this, because we want to make sure we are not updating to the exact same value.
        if (this.rotation == null || this.rotation != rotInt) {
            this.rotation = rotInt;
        }
    }

    public void setVideoAutoAdjust(boolean autoAdjust) {
        // We do this, because we want to make sure we are not updating to the exact same value.
        if (videoAutoAdjust == null || videoAutoAdjust != autoAdjust) {
            videoAutoAdjust = autoAdjust;
        }
    }

    void setViewState(ViewState viewState) {
        this.viewState = viewState;
    }

    public void setVision(DeviceSettingsCamVision settingsVision) {
        this.vision = settingsVision;
    }


}
