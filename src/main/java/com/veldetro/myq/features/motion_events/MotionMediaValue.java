/*
 * Gson model holding one string from the JSON key "value", read through a getter.
 */
package com.veldetro.myq.features.motion_events;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class MotionMediaValue {
    @Expose @SerializedName("value")
    private String value;

    public final String getValue() {
        return value;
    }
}
