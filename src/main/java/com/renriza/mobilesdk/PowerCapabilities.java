/*
 * Holds a device's power capabilities: only the battery-level notification capabilities, read by
 * Gson from the "battLvNotification" key.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Device power capabilities
 */
public class PowerCapabilities {

    @Expose
    @SerializedName("battLvNotification")
    private BattLvNotificationCapalities battLvNotification;

    public BattLvNotificationCapalities getBattLvNotificationCapalities() {
        return battLvNotification;
    }
}
