/*
 * Lists the access levels a device grant can carry. Gson reads and writes each constant under its
 * lowercase name, which getValue also returns.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public enum DeviceAccessType {
    @Expose
    @SerializedName("live") LIVE("live"),
    @Expose
    @SerializedName("event") EVENT("event"),
    @Expose
    @SerializedName("manage") MANAGE("manage"),
    @Expose
    @SerializedName("admin")
    ADMIN("admin");

    private final String value;

    DeviceAccessType(String v) {
        value = v;
    }

    public String getValue() {
        return value;
    }
}
