/*
 * A Gson model for one enabled flag: isEnabled reads an absent value as false, and clone returns a
 * field copy, which is enough because Boolean is immutable.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WifiExtenderSettings implements Cloneable {
    @SerializedName("enabled")
    @Expose
    private Boolean enabled;

    @Override
    protected WifiExtenderSettings clone() {
        try {
            return (WifiExtenderSettings) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean isEnabled() {
        return enabled == null ? false : enabled;
    }

    public void setEnabled(boolean enabled) {
        // The guard skips only an equal value, so after this call enabled is always set and never
        // null.
        if (this.enabled == null || this.enabled != enabled) {
            this.enabled = enabled;
        }
    }
}
