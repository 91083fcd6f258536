/*
 * Gson-mapped, read-only product entry with a cost difference, a list of device ids and an
 * already-selected flag. A missing cost reads as 0 and a missing flag reads as false.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SubscriptionWorkingSettingAvailableProduct {

    @Expose
    @SerializedName("costDifference")
    private Double costDifference;

    @Expose
    @SerializedName("deviceIds")
    private List<String> deviceIds;

    @Expose
    @SerializedName("alreadySelected")
    private Boolean alreadySelected;

    public double getCostDifference() {
        return costDifference == null ? 0 : costDifference;
    }

    public List<String> getDeviceIds() {
        // Null when the JSON had no deviceIds key.
        return deviceIds;
    }

    public boolean isAlreadySelected() {
        return alreadySelected == null ? false : alreadySelected;
    }

}
