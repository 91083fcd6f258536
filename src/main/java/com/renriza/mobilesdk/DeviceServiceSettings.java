/*
 * Holds a device's storage and notification settings, and its clone gives a copy whose nested
 * settings objects are cloned too, so editing a nested object on the copy leaves the original
 * unchanged.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeviceServiceSettings implements Cloneable{

    @SerializedName("storage")
    private StorageSettings storage;

    @Expose
    @SerializedName("notification")
    private NotificationSettings notification;


    private StorageSettings getStorageSettings() {
        return storage;
    }
    /**
     * Object.clone first copies the fields shallowly, and each non-null nested object is then
     * replaced by its own clone. The null return is reached only after a
     * CloneNotSupportedException has been printed.
     */
    @Override
    protected DeviceServiceSettings clone() {
        try{
            DeviceServiceSettings deviceServiceSettings = (DeviceServiceSettings) super.clone();
            if(deviceServiceSettings!=null){
                if(notification!=null){
                    deviceServiceSettings.notification = notification.clone();
                }
                if(storage!=null){
                    deviceServiceSettings.storage = storage.clone();
                }
            }
            return deviceServiceSettings;
        }
        catch (CloneNotSupportedException e){
            e.printStackTrace();
        }
        return null;
    }
    public NotificationSettings getNotificationSettings() {
        return notification;
    }
    public void setNotificationSettings(NotificationSettings notificationSettings) {
        this.notification = notificationSettings;
    }
}
