/*
 * Gson-mapped, read-only description of storage limits: the favorites limit, the invoice type, a
 * number of days and the service end time. The number getters return 0 when the JSON left the key
 * out, while invoiceType and svcEnd stay null.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class StorageCapabilities {

    @Expose
    @SerializedName("favoritesLimit")
    private Integer favoritesLimit;

    @Expose @SerializedName("invoiceType")
    private String invoiceType;

    @Expose
    @SerializedName("days")
    private Integer days;

    @Expose
    @SerializedName("svcEnd")
    private Date svcEnd;

    public int getFavoritesLimit() { return favoritesLimit == null ? 0 : favoritesLimit; }

    public String getInvoiceType() { return invoiceType; }

    public int getStorageDays() {
        return days == null ? 0 : days;
    }

    public Date getServiceEndTime() {
        return svcEnd;
    }
}
