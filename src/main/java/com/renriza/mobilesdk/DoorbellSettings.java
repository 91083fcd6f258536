/*
 * Holds a doorbell's editable settings, mapped to JSON keys by Gson: an event service settings
 * object, a list of output names and one RF channel number. Callers can change the output list and
 * the channel through setters, and clone() returns a copy whose eventService is that object's own
 * clone.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DoorbellSettings implements Cloneable {

    @Expose
    @SerializedName("eventService")
    private DeviceServiceSettings eventService;
    @Expose
    @SerializedName("optionalOutputList")
    private List<String> optionalOutputList;
    @Expose
    @SerializedName("rfChannel")
    private Integer rfChannel;

    // clones eventService as well
    @Override
    protected DoorbellSettings clone() {
        DoorbellSettings doorbellSettingsClone = null;

        try {
            // Object.clone copies fields by reference, so the copy shares the same
            // optionalOutputList and rfChannel instances; only eventService is replaced below.
            doorbellSettingsClone = (DoorbellSettings) super.clone();
            if (this.eventService != null) {
                doorbellSettingsClone.eventService = this.eventService.clone();
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return doorbellSettingsClone;
    }

    public DeviceServiceSettings getEventService() {
        return eventService;
    }

    public List<String> getOptionalOutputList() {
        return optionalOutputList;
    }

    public Integer getRfChannel() {
        return rfChannel;
    }

    public void setOptionalOutputList(List<String> optionalOutputList) {
        this.optionalOutputList = optionalOutputList;
    }

    public void setRfChannel(Integer rfChannel) {
        this.rfChannel = rfChannel;
    }
}
