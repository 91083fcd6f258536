/*
 * Describes what a microphone supports, as read from JSON: its audio codecs, the minimum and
 * maximum event sensitivity, event service capabilities and whether events are supported. Only the
 * codec list can be changed after parsing, through a package-private setter.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MicCapabilities {

    @Expose
    @SerializedName("codecList")
    private List<Device.AudioCodec> codecList;

    @Expose
    @SerializedName("eventSensMax")
    private Integer eventSensMax;

    @Expose
    @SerializedName("eventSensMin")
    private Integer eventSensMin;

    @Expose
    @SerializedName("eventService")
    private DeviceServiceCapabilitiesSimple eventService;

    @Expose
    @SerializedName("events")
    private Boolean events;

    public MicCapabilities() {}

    /**
     * @return The codecList
     */
    public List<Device.AudioCodec> getCodecList() {
        return codecList;
    }

    /**
     * Stores the given list reference as is, so later changes to that list show through the
     * getter.
     */
    void setCodecList(List<Device.AudioCodec> codecList) {
        this.codecList = codecList;
    }

    public Integer getEventSensMax() {
        return eventSensMax;
    }

    public Integer getEventSensMin() {
        return eventSensMin;
    }

    public DeviceServiceCapabilitiesSimple getEventService() {
        return eventService;
    }

    /**
     * A missing flag counts as events not supported.
     */
    public boolean isEventsSupported() {
        if (events == null) {
            return false;
        }
        return events;
    }
}
