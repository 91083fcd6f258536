package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Describes battery-level notification capabilities
 */

public class BattLvNotificationCapalities {

    /**
     * Nullable, so a missing "push" key in the JSON stays distinct from an explicit false.
     */
    @SerializedName("push")
    @Expose
    private Boolean push;

    /**
     * Returns push-notification support status
     *
     * @return if push-notification is supported, or null if unknown
     */
    public Boolean isPushNotificationSupported() {
        return push;
    }

}
