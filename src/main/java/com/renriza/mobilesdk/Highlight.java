/*
 * Request model for highlight parameters, serialized by Gson with each field bound to an explicit
 * JSON key through @Expose and @SerializedName. Detection constants carry their own serialized
 * names, and fromValue maps a plain string back to a constant.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Highlight class for specifying highlight parameters
 */

public class Highlight {

    @Expose
    @SerializedName("baselineSpeedup")
    private int baselineSpeedup;
    @Expose
    @SerializedName("bgMusic")
    private String bgMusic;
    @Expose
    @SerializedName("deviceId")
    private String deviceId;
    @Expose
    @SerializedName("excludedDetections")
    private Detection[] excludedDetections;
    /**
     * The Java field is spelled requiredDtections, but the JSON key is "requiredDetections". The
     * accessors keep the field's spelling.
     */
    @Expose
    @SerializedName("requiredDetections")
    private Detection[] requiredDtections;
    @Expose
    @SerializedName("secondarySpeedup")
    private int secondarySpeedup;
    @Expose
    @SerializedName("sourceDurationHours")
    private int sourceDurationHours;
    /**
     * Here the JSON key uses the same spelling as the field, "targetDuraitonSec", so a different
     * key would not bind to this field.
     */
    @Expose
    @SerializedName("targetDuraitonSec")
    private int targetDuraitonSec;

    /**
     * Leaves the ints at 0 and the String and array fields null until a setter or Gson fills them.
     */
    public Highlight() {
    }

    public int getBaselineSpeedup() {
        return baselineSpeedup;
    }

    public void setBaselineSpeedup(int value) {
        this.baselineSpeedup = value;
    }

    public String getBgMusic() {
        return bgMusic;
    }

    public void setBgMusic(String value) {
        this.bgMusic = value;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String value) {
        this.deviceId = value;
    }

    /**
     * Returns the stored array itself, not a copy, so changes made by the caller show up in this
     * object and in its serialized form.
     */
    public Detection[] getExcludedDetections() {
        return excludedDetections;
    }

    public void setExcludedDetections(Detection[] value) {
        this.excludedDetections = value;
    }

    public Detection[] getRequiredDtections() {
        return requiredDtections;
    }

    public void setRequiredDtections(Detection[] value) {
        this.requiredDtections = value;
    }

    public int getSecondarySpeedup() {
        return secondarySpeedup;
    }

    public void setSecondarySpeedup(int value) {
        this.secondarySpeedup = value;
    }

    public int getSourceDurationHours() {
        return sourceDurationHours;
    }

    public void setSourceDurationHours(int value) {
        this.sourceDurationHours = value;
    }

    public int getTargetDuraitonSec() {
        return targetDuraitonSec;
    }

    public void setTargetDuraitonSec(int value) {
        this.targetDuraitonSec = value;
    }

    public enum Detection {

        @Expose
        @SerializedName("catCount")
        CAT_COUNT("catCount"),
        @Expose
        @SerializedName("dogCount")
        DOG_COUNT("dogCount"),
        @Expose
        @SerializedName("peopleCount")
        PEOPLE_COUNT("peopleCount");
        private String value;

        Detection(String value) {
            this.value = value;
        }

        /**
         * Scans the constants and matches exactly, case included. For example, "dogCount" gives
         * DOG_COUNT, while "DogCount", " dogCount" or null give null.
         */
        public static Detection fromValue(String value) {
            for (Detection detection : Detection.values()) {
                if (detection.value.equals(value)) {
                    return detection;
                }
            }
            return null;
        }

    }

}
