/*
 * Holds a camera's capabilities, filled by Gson from the annotated fields or by package code
 * through the package-private setters. Most public boolean and number getters turn an absent boxed
 * value into false or zero, while the list, object and mask-size getters pass null through.
 * Rotations are kept as integer values and converted to and from Device.Rotation at the edges, and
 * resolutions can be looked up by id, width or position in the resolution list. The three
 * auto-adjustable flags have no Gson annotations and are filled through their setters here.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper object holding on the available operational parameters for the local device
 */

public class CamCapabilities {
    /**
     * Log tag used by motionSensAdjustCapable when its comparison throws.
     */
    private static final String TAG = "CamCapabilities";
    @Expose
    @SerializedName("burnInTimestampLive")
    private Boolean burnInTimestampLive;

    @Expose
    @SerializedName("burnInTimestampRecording")
    private Boolean burnInTimestampRecording;

    @Expose
    @SerializedName("codecList")
    private List<String> codecList;

    @Expose
    @SerializedName("fpsList")
    private List<Double> fpsList;

    @Expose
    @SerializedName("fpsMax")
    private Double fpsMax;

    @Expose
    @SerializedName("fpsMin")
    private Double fpsMin;

    /**
     * No Gson annotations; isFpsAutoAdjustable reads null as false.
     */
    private Boolean fpsAutoAdjustable;

    @Expose
    @SerializedName("ir")
    private Boolean ir;

    @Expose
    @SerializedName("motion")
    private Boolean motion;

    @Expose
    @SerializedName("motionSensMax")
    private Integer motionSensMax;

    @Expose
    @SerializedName("motionSensMin")
    private Integer motionSensMin;

    @Expose
    @SerializedName("motionService")
    private DeviceServiceCapabilitiesSimple motionService;

    @Expose
    @SerializedName("motionZoneMaskHeight")
    private Integer motionZoneMaskHeight;

    @Expose
    @SerializedName("motionZoneMaskWidth")
    private Integer motionZoneMaskWidth;

    @Expose
    @SerializedName("p2pDirect")
    private Boolean p2pDirect;

    @Expose
    @SerializedName("ptzType")
    private Integer ptzType;

    private Boolean qualityAutoAdjustable;

    @Expose
    @SerializedName("qualityMax")
    private Integer qualityMax;

    @Expose
    @SerializedName("qualityMin")
    private Integer qualityMin;

    @Expose
    @SerializedName("recordingType")
    private RecordingType recordingType;

    private Boolean resAutoAdjustable;

    @Expose
    @SerializedName("resList")
    private List<Resolution> resList;

    /**
     * Holds Rotation values as integers; addRotation keeps each value once, and getRotationList
     * maps them back through Device.Rotation.fromValue.
     */
    @Expose
    @SerializedName("rotationList")
    private List<Integer> rotationList;

    @Expose
    @SerializedName("rtp")
    private Boolean rtp;

    @Expose
    @SerializedName("videoAutoAdjust")
    private Boolean videoAutoAdjust;

    @Expose
    @SerializedName("viewModes")
    private ViewModes mViewModes;

    /**
     * Creates the list on first use, then appends the rotation's integer value only if it is not
     * already present, so adding the same rotation twice leaves one entry; a null rotation throws
     * NullPointerException at getValue.
     */
    void addRotation(Device.Rotation rotation) {
        if (this.rotationList == null) {
            this.rotationList = new ArrayList<>();
        }
        Integer rotationValue = rotation.getValue();
        if (!this.rotationList.contains(rotationValue)) {
            this.rotationList.add(rotationValue);
        }
    }

    /**
     * A null or empty input leaves rotationList as it was, even null; otherwise each rotation goes
     * through addRotation, so values already stored or repeated in the input are skipped.
     */
    void addRotationList(List<Device.Rotation> rotations) {
        if (rotations != null && rotations.size() != 0) {
            if (this.rotationList == null) {
                this.rotationList = new ArrayList<>();
            }
            for (Device.Rotation rotation : rotations) {
                this.addRotation(rotation);
            }
        }
    }

    /**
     * An absent value reads as false, the same as an explicit false, so callers cannot tell "not
     * reported" from "not supported".
     */
    public boolean getBurnInTimestampLive() {
        if (burnInTimestampLive == null) return false;
        return burnInTimestampLive;
    }

    public boolean getBurnInTimestampRecording() {
        if (burnInTimestampRecording == null) return false;
        return burnInTimestampRecording;
    }

    public List<String> getCodecList() {
        return codecList;
    }

    public List<Double> getFpsList() {
        return fpsList;
    }

    /**
     * Returns 0 when the value was never reported; the float literal widens to 0.0.
     */
    public double getFpsMax() {
        if (fpsMax == null) return 0F;
        return fpsMax;
    }

    public double getFpsMin() {
        if (fpsMin == null) return 0F;
        return fpsMin;
    }

    /**
     * An absent sensitivity bound reads as 0, which motionSensAdjustCapable treats as not
     * adjustable.
     */
    public int getMotionSensitivityMax() {
        if (motionSensMax == null) return 0;
        return motionSensMax;
    }

    public int getMotionSensitivityMin() {
        if (motionSensMin == null) return 0;
        return motionSensMin;
    }

    public DeviceServiceCapabilitiesSimple getMotionServiceCapabilities() {
        return motionService;
    }

    /**
     * Unlike the int getters, the mask size stays boxed and is null when not reported.
     */
    public Integer getMotionZoneMaskHeight() {
        return motionZoneMaskHeight;
    }

    public Integer getMotionZoneMaskWidth() {
        return motionZoneMaskWidth;
    }

    /**
     * Returns 0 when the PTZ type is absent.
     */
    public int getPtzType() {
        if (ptzType == null) return 0;
        return ptzType;
    }

    public int getQualityMax() {
        if (qualityMax == null) return 0;
        return qualityMax;
    }

    public int getQualityMin() {
        if (qualityMin == null) return 0;
        return qualityMin;
    }

    public RecordingType getRecordingType() {
        return recordingType;
    }

    /**
     * A null or empty id, or no list, gives null; otherwise a linear scan returns the first entry
     * whose id equals resId, e.g. ids [a, b] and resId b give the second entry, and no match gives
     * null.
     */
    public Resolution getResolutionById(String resId) {
        if (resId == null || resId.length() == 0 || resList == null) return null;
        for (int i = 0; i < resList.size(); i++) {
            if (resId.equals(resList.get(i).getId())) return resList.get(i);
        }
        return null;
    }

    /**
     * Matches on width alone, so when two resolutions share a width the one listed first wins; no
     * list or no match gives null.
     */
    public Resolution getResolutionByWidth(int width) {
        if (resList == null) {
            return null;
        }
        for (int i = 0; i < resList.size(); i++) {
            if (resList.get(i).getWidth() == width) {
                return resList.get(i);
            }
        }
        return null;
    }

    /**
     * Returns the stored list itself, so changes to it show up in later lookups.
     */
    public List<Resolution> getResolutionList() {
        return resList;
    }

    /**
     * Compares with Resolution.equals and returns the first matching index, e.g. the third entry
     * gives 2; a null argument, no list or no match gives -1.
     */
    public int getResolutionPosition(Resolution resolution) {
        if (resolution == null || resList == null) return -1;
        for (int i = 0; i < resList.size(); i++)
            if (resolution.equals(resList.get(i)))
                return i;
        return -1;
    }

    // Converts the stored rotation values into a new list of Rotation entries
    public List<Device.Rotation> getRotationList() {
        // An unset list yields null rather than an empty list.
        if (rotationList == null) {
            return null;
        }
        List<Device.Rotation> returnRotationList = new ArrayList<>();
        for (Integer rotationInt : rotationList) {
            returnRotationList.add(Device.Rotation.fromValue(rotationInt));
        }
        return returnRotationList;
    }

    public ViewModes getViewModes() {
        return mViewModes;
    }

    /**
     * Null, meaning the setter was never called, reads as false.
     */
    public boolean isFpsAutoAdjustable() {
        return fpsAutoAdjustable != null && fpsAutoAdjustable;
    }

    public boolean isIrAvailable() {
        if (ir == null) return false;
        return ir;
    }

    public boolean isMotionSupported() {
        if (motion == null) return false;
        return motion;
    }

    public boolean isP2PDirectSupported() {
        if (p2pDirect == null) return false;
        return p2pDirect;
    }

    public boolean isQualityAutoAdjustable() {
        return qualityAutoAdjustable != null && qualityAutoAdjustable;
    }

    public boolean isResolutionAutoAdjustable() {
        return resAutoAdjustable != null && resAutoAdjustable;
    }

    public boolean isRtpSupported() {
        if (rtp == null) return false;
        return rtp;
    }

    public boolean isVideoAutoAdjustSupported() {
        if (videoAutoAdjust == null) return false;
        return videoAutoAdjust;
    }

    /**
     * Package-private setters box the primitive argument, so after any of them runs, the matching
     * getter no longer falls back to its default.
     */
    void setBurnInTimestampLive(boolean burnInTimestampLive) {
        this.burnInTimestampLive = burnInTimestampLive;
    }

    void setBurnInTimestampRecording(boolean burnInTimestampRecording) {
        this.burnInTimestampRecording = burnInTimestampRecording;
    }

    void setFpsAutoAdjustable(boolean fpsAutoAdjustable) {
        this.fpsAutoAdjustable = fpsAutoAdjustable;
    }

    void setFpsMax(double fpsMax) {
        this.fpsMax = fpsMax;
    }

    void setFpsMin(double fpsMin) {
        this.fpsMin = fpsMin;
    }

    void setIrAvailable(boolean ir) {
        this.ir = ir;
    }

    void setMotionSensitivityMax(int motionSensitivityMax) {
        this.motionSensMax = motionSensitivityMax;
    }

    void setMotionSensitivityMin(int motionSensitivityMin) {
        this.motionSensMin = motionSensitivityMin;
    }

    void setMotionServiceCapabilities(DeviceServiceCapabilitiesSimple motionService) {
        this.motionService = motionService;
    }

    void setMotionSupported(boolean motion) {
        this.motion = motion;
    }

    void setMotionZoneMaskHeight(int motionZoneMaskHeight) {
        this.motionZoneMaskHeight = motionZoneMaskHeight;
    }

    void setMotionZoneMaskWidth(int motionZoneMaskWidth) {
        this.motionZoneMaskWidth = motionZoneMaskWidth;
    }

    void setP2PDirectSupported(boolean p2pDirect) {
        this.p2pDirect = p2pDirect;
    }

    void setPtzType(int ptzType) {
        this.ptzType = ptzType;
    }

    void setQualityAutoAdjustable(boolean qualityAutoAdjustable) {
        this.qualityAutoAdjustable = qualityAutoAdjustable;
    }

    void setQualityMax(int quality) {
        this.qualityMax = quality;
    }

    void setQualityMin(int quality) {
        this.qualityMin = quality;
    }

    void setResolutionAutoAdjustable(boolean handlesResAutoAdjust) {
        this.resAutoAdjustable = handlesResAutoAdjust;
    }

    void setResolutionList(List<Resolution> resList) {
        this.resList = resList;
    }

    /**
     * Stores the given list as is, without the duplicate check of addRotation; a later addRotation
     * appends to this same list.
     */
    void setRotationList(List<Integer> rotationList) {
        this.rotationList = rotationList;
    }

    void setRtpSupported(boolean rtpSupported) {
        this.rtp = rtpSupported;
    }

    void setVideoAutoAdjust(boolean videoAutoAdjust) {
        this.videoAutoAdjust = videoAutoAdjust;
    }

    void setViewModes(ViewModes viewModes) {
        this.mViewModes = viewModes;
    }

    /**
     * Gson maps each constant to and from the serialized name "video" or "image", and getValue
     * returns that same string.
     */
    public enum RecordingType {
        @Expose
        @SerializedName("video")
        VIDEO("video"),
        @Expose
        @SerializedName("image")
        IMAGE("image");
        private final String recordingType;

        RecordingType(String type) {
            this.recordingType = type;
        }

        public String getValue() {
            return this.recordingType;
        }
    }

    /**
     * Reads the boxed fields directly, so if either bound is null the unboxing throws
     * NullPointerException, which is caught, logged and turned into false. Otherwise true only
     * when min > 0 and max > min: min 1 and max 10 give true, min 0 and max 10 give false, and min
     * 5 and max 5 give false.
     */
    public boolean motionSensAdjustCapable(){
        try {
        return ((motionSensMin > 0) && (motionSensMax > motionSensMin));
        } catch (Exception e){
            LogUtils.println(TAG, "ERROR motionSensAdjustCapable CRASH LOG. Try Catch for ((motionSensMin > 0) && (motionSensMax > motionSensMin)");
            LogUtils.println(TAG, "ERROR motionSensAdjustCapable CRASH LOG. Try Catch for ((motionSensMin > 0) && (motionSensMax > motionSensMin)");
            LogUtils.println(TAG, "ERROR motionSensAdjustCapable CRASH LOG. Try Catch for ((motionSensMin > 0) && (motionSensMax > motionSensMin)");
            LogUtils.println(TAG, "ERROR motionSensAdjustCapable CRASH LOG. Try Catch for ((motionSensMin > 0) && (motionSensMax > motionSensMin)");
            return false;
        }
    }

}
