/*
 * Gson-mapped user UI settings that hold only the clock, as 12 or 24.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UiSettingsForUser {

    @Expose @SerializedName("clock")
    private Integer clock;

    public UiSettingClockType getClock() {
        if (clock == null) {
            return null;
        }
        else {
            // A stored value other than 12 or 24, such as one read from the server, comes back as
            // null.
            return UiSettingClockType.clockTypeForIntValue(clock);
        }
    }

    public void setClock(UiSettingClockType clockType) {
        // A null argument throws NullPointerException from the switch.
        switch (clockType) {
            case CLOCK_12HR:
            case CLOCK_24HR:
                clock = clockType.getIntValue();
                break;
            default:
        }
    }

    public void setClock(Integer clockTypeIntValue) {
        // Unknown numbers such as 13 are ignored and leave clock unchanged; a null argument throws
        // NullPointerException when it is unboxed.
        if (UiSettingClockType.clockTypeForIntValue(clockTypeIntValue) != null) {
            clock = clockTypeIntValue;
        }
    }
}
