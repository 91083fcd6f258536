/*
 * Holds a user's notification preferences, an email flag, a push flag and a filter, as Gson-mapped
 * fields. Flags that were never set read as false. clone makes a shallow copy, so the filter
 * object is shared with the original.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NotificationSettings implements Cloneable {
    @Expose
    @SerializedName("email")
    private Boolean email;

    @Expose
    @SerializedName("filter")
    private NotificationCapabilities.Filter filter;

    @Expose
    @SerializedName("push")
    private Boolean push;

    /**
     * CloneNotSupportedException cannot occur because the class implements Cloneable, so in
     * practice this never returns null.
     */
    @Override
    protected NotificationSettings clone() {
        try {
            return (NotificationSettings) super.clone();
        }
        catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }

    public NotificationCapabilities.Filter getFilter() {
        return filter;
    }

    public boolean isEmailNotificationEnabled() {
        return email == null ? false : email;
    }

    public boolean isPushNotificationEnabled() {
        return push == null ? false : push;
    }

    /**
     * Copies all three fields outright, so nulls in the argument clear the values here. This
     * differs from ObjectMerger.overlay, which keeps target values when the source is null.
     */
    void merge(NotificationSettings notificationSettings) {
        email = notificationSettings.email;
        push = notificationSettings.push;
        filter = notificationSettings.filter;
    }

    public void setEmailNotificationEnabled(boolean enabled) {
        if (email == null || email != enabled) {
            email = enabled;
        }
    }

    public void setFilter(NotificationCapabilities.Filter filter) {
        this.filter = filter;
    }

    public void setPushNotificationEnabled(boolean enabled) {
        if (push == null || push != enabled) {
            push = enabled;
        }
    }
}
