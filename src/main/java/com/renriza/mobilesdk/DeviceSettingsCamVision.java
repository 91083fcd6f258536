/*
 * Gson-mapped camera vision setting with one nullable detection flag, which stays null when the
 * data had no value, and a plain field-by-field clone.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeviceSettingsCamVision implements Cloneable {

    @Expose
    @SerializedName("detectionEnabled")
    private Boolean detectionEnabled;


    @Override
    protected DeviceSettingsCamVision clone() throws CloneNotSupportedException {
        return (DeviceSettingsCamVision) super.clone();
    }

    public Boolean isDetectionEnabled() {
        return detectionEnabled;
    }

    /**
     * Assigns when the flag is still unset or differs from the new value; the stored Boolean is
     * unboxed for the comparison.
     */
    public void setDetectionEnabled(final boolean detectionEnabled) {
        if(this.detectionEnabled == null || this.detectionEnabled != detectionEnabled){
            this.detectionEnabled = detectionEnabled;
        }
    }
}
