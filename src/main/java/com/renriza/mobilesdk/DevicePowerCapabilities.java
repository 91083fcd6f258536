/*
 * Exposes the battery-level notification support a device reports under the JSON key
 * battLvNotification, read-only after parsing.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DevicePowerCapabilities {

    @Expose
    @SerializedName("battLvNotification")
    private BattLvNotificationCapalities battLvNotification;

    public BattLvNotificationCapalities getBattLvNotificationCapalities() {
        return battLvNotification;
    }
}
