/*
 * Lists the privacy levels a device can have. Each constant keeps its JSON string twice: once for
 * Gson through @SerializedName and once for code that reads it through getValue.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public enum DevicePrivacyLevel {

    @Expose
    @SerializedName("owner")
    OWNER("owner"),
    @Expose
    @SerializedName("normal")
    NORMAL("normal"),
    @Expose
    @SerializedName("allUsers")
    ALL_USERS("allUsers"),
    @Expose
    @SerializedName("world")
    WORLD("world");

    private final String value;

    DevicePrivacyLevel(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
