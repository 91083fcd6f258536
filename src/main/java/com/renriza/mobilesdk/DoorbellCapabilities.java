/*
 * Holds a doorbell's capabilities as read from JSON by Gson: event service capabilities, optional
 * output names and RF channel numbers, all exposed through read-only getters.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DoorbellCapabilities {

    @Expose
    @SerializedName("eventService")
    private DeviceServiceCapabilitiesSimple eventService;
    @Expose
    @SerializedName("optionalOutputList")
    private List<String> optionalOutputList;
    /**
     * A list of channels, whereas DoorbellSettings stores a single rfChannel.
     */
    @Expose
    @SerializedName("rfChannelList")
    private List<Integer> rfChannelList;

    public DeviceServiceCapabilitiesSimple getEventService() {
        return eventService;
    }

    public List<String> getOptionalOutputList() {
        return optionalOutputList;
    }

    public List<Integer> getRfChannelList() {
        return rfChannelList;
    }
}
