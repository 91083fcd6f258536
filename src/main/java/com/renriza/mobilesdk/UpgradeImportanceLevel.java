package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson reads and writes these constants as the codes "N", "I" and "C".
 */
public enum UpgradeImportanceLevel {
    @Expose
    @SerializedName("N")
    NORMAL,
    @Expose
    @SerializedName("I")
    IMPORTANT,
    @Expose
    @SerializedName("C")
    CRITICAL
}
