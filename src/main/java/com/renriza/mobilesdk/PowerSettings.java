/*
 * Holds power settings whose only field, the battery-level notification settings, maps to the JSON
 * key "battLvNotification". The settings can be deep-copied through clone.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Power settings
 */
public class PowerSettings implements Cloneable {

    @Expose
    @SerializedName("battLvNotification")
    private BattLvNotificationSettings battLvNotification;

    @Override
    protected PowerSettings clone()  {
        try {
            // super.clone makes a shallow copy that shares the nested settings object, so that
            // object is cloned separately. Edits made to the copy then stay out of the original.
            // Null is returned only when cloning is refused.
            PowerSettings clone = (PowerSettings) super.clone();

            if (clone!=null && battLvNotification!=null) {
                clone.battLvNotification = battLvNotification.clone();
            }

            return clone;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return null;
    }

    public BattLvNotificationSettings getBattLvNotificationSettings() {
        return battLvNotification;
    }
    public void setBattLvNotificationSettings(BattLvNotificationSettings settings) {
        battLvNotification = settings;
    }

}
