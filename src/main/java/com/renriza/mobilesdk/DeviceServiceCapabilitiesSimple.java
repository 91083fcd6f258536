/*
 * Gson-mapped summary of a device's service capabilities: event type, analyzer list, notification
 * capabilities and storage terms. Storage values can arrive either in a nested storage object or
 * in flat fields. The three storage getters use the nested object whenever one is present and fall
 * back to the flat fields only when it is absent.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class DeviceServiceCapabilitiesSimple {
    @Expose
    @SerializedName("eventType")
    private String mEventType;

    @Expose
    @SerializedName("analyzerList")
    private List<String> mAnalyzers;

    @Expose
    @SerializedName("storageDays")
    private Integer mStorageDays;

    @Expose
    @SerializedName("storageInvoiceType")
    private String mStorageInvoiceType;

    @Expose
    @SerializedName("storageSvcEnd")
    private Date mStorageServiceEndTime;

    @Expose
    @SerializedName("notification")
    private NotificationCapabilities mNotificationCapabilities;

    @Expose
    @SerializedName("storage")
    private StorageCapabilities storageCapabilities;
    /**
     * Gets the event type
     */
    public String getEventType() {
        return mEventType;
    }

    public NotificationCapabilities getNotificationCapabilities() {
        return mNotificationCapabilities;
    }

    public StorageCapabilities getStorageCapabilities() {
        return storageCapabilities;
    }

    /**
     * Falls back to the flat storageDays value, and to 0 when that is also missing; for example,
     * no storage object and no storageDays gives 0.
     */
    public int getStorageDays() {

        if (storageCapabilities != null) {
            return storageCapabilities.getStorageDays();
        }

        if (mStorageDays == null)
            return 0;
        return mStorageDays;
    }

    public String getStorageInvoiceType() {

        if (storageCapabilities != null) {
            return storageCapabilities.getInvoiceType();
        }
        return mStorageInvoiceType;
    }

    public Date getStorageServiceEndTime() {

        if (storageCapabilities != null) {
            return storageCapabilities.getServiceEndTime();
        }
        return mStorageServiceEndTime;
    }

    void setNotificationCapabilities(NotificationCapabilities capabilities) {
        mNotificationCapabilities = capabilities;
    }

    /**
     * Writes only the flat field, so while a storage object is present getStorageServiceEndTime
     * keeps returning the nested value instead.
     */
    void setStorageServiceEndTime(Date date) {
        mStorageServiceEndTime = date;
    }

}
