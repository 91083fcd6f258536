/*
 * Holds a device's editable power settings, at present the battery-level notification settings,
 * with a public setter and a copy method.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DevicePowerSettings implements Cloneable {

    @Expose
    @SerializedName("battLvNotification")
    private BattLvNotificationSettings battLvNotification;

    @Override
    protected DevicePowerSettings clone() {
        try {
            DevicePowerSettings clone = (DevicePowerSettings) super.clone();

            if (clone != null && battLvNotification != null) {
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

    public void setBattLvNotificationSettings(BattLvNotificationSettings battLvNotification) {
        this.battLvNotification = battLvNotification;
    }
}
