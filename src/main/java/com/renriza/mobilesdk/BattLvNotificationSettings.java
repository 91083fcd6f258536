package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Battery-level notification settings
 */

public class BattLvNotificationSettings implements Cloneable {

    @SerializedName("push")
    @Expose
    private Boolean push;

    /**
     * Shallow copy; the only field is an immutable Boolean, so the copy shares nothing that can
     * change.
     */
    @Override
    protected BattLvNotificationSettings clone() {
        try {
            return (BattLvNotificationSettings) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            // Reached only if Cloneable were removed from the class; callers must then handle a
            // null copy.
            return null;
        }
    }

    /**
     * Returns push-notification enablement status for battery-level notifications
     *
     * @return whether low-battery push-notifications are enabled, or null if unknown
     */
    public Boolean isPushNotificationEnabled() {
        return push;
    }

    /**
     * Enables or disables Low-Battery push-notifications
     *
     * @param enabled whether low-battery push-notifications are enabled
     */
    public void setPushNotificationEnabled(boolean enabled) {
        push = enabled;
    }

}
