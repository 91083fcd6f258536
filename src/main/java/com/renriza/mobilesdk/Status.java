package com.renriza.mobilesdk;

import com.google.gson.annotations.SerializedName;

public enum Status {
    @SerializedName("A")ACTIVE("A"),
    @SerializedName("I")INACTIVE("I"),
    @SerializedName("S")SINGLE_RUN("S"),
    /**
     * Without SerializedName, Gson uses the name UNKNOWN for this constant.
     */
    UNKNOWN("__UNKNOWN");

    private String status;

    Status(String status) {
        // Any other code stores "__UNKNOWN".
        if ("A".equals(status) || "I".equals(status) || "S".equals(status)) {
            this.status = status;
        } else {
            this.status = "__UNKNOWN";
        }
    }

    public String getValue() {
        return status;
    }
}
