/*
 * Holds a microphone's editable settings as mapped by Gson: codec, enabled state, event
 * sensitivity, event service settings, events-enabled state and sample count. Getters turn missing
 * boxed values into 0 or false. Setters overwrite values, so the object can be changed and sent
 * back. A package-private flag records whether the instance came from JSON. Cloning copies the
 * nested service settings so that a copy can be edited without changing the original.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MicSettings implements Cloneable {

    @Expose
    @SerializedName("codec")
    private String codec;

    @Expose
    @SerializedName("enabled")
    private Boolean enabled;

    @Expose
    @SerializedName("eventSens")
    private Integer eventSens;

    @Expose
    @SerializedName("eventService")
    private DeviceServiceSettings eventService;

    @Expose
    @SerializedName("eventsEnabled")
    private Boolean eventsEnabled;

    @Expose
    @SerializedName("samples")
    private Integer samples;

    private boolean fromJson = false;

    public MicSettings() {}

    @Override
    protected MicSettings clone() {
        MicSettings instance = null;
        try {
            instance = ((MicSettings) super.clone());
            if (eventService != null) {
                instance.eventService = eventService.clone();
            }
        }
        catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return instance;
    }

    public String getCodec() {
        return codec;
    }

    public DeviceServiceSettings getDeviceServiceSettings() {
        return eventService;
    }

    /**
     * A missing sensitivity reads as 0.
     */
    public int getEventSensitivity() {
        int sens = 0;
        if (eventSens != null) {
            sens = eventSens;
        }
        return sens;
    }

    public Integer getSamples() {
        return samples;
    }

    public boolean isEnabled() {
        if (enabled == null) {
            return false;
        }
        return enabled;
    }

    public boolean isEventsEnabled() {
        if (eventsEnabled == null) {
            return false;
        }
        return eventsEnabled;
    }

    boolean isFromJson() {
        return fromJson;
    }

    public void setCodec(String codec) {
        // A null codec is ignored, so this setter can never clear a codec once it is set.
        if (codec != null && !codec.equals(this.codec)) {
            this.codec = codec;
        }
    }

    public void setDeviceServiceSettings(DeviceServiceSettings coapSettings) {
        eventService = coapSettings;
    }

    public void setEnabled(boolean enabled) {
        // The comparison only skips an equal write. The result is the same as a plain assignment,
        // and null is replaced by the boxed value.
        if (this.enabled == null || this.enabled != enabled) {
            this.enabled = enabled;
        }
    }

    public void setEventSensitivity(int eventSensitivity) {
        this.eventSens = eventSensitivity;
    }

    public void setEventsEnabled(boolean enabled) {
        if (eventsEnabled == null || eventsEnabled != enabled) {
            eventsEnabled = enabled;
        }
    }

    /**
     * This is one-way: no method shown resets the flag to false.
     */
    void setFromJson() {
        fromJson = true;
    }

    public void setSamples(int samples) {
        if (this.samples == null || this.samples != samples) {
            this.samples = samples;
        }
    }
}
