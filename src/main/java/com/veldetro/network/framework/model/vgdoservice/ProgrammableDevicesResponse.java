/*
 * Holds the "programmable_devices" list of strings and offers a count that copes with a missing
 * list.
 */
package com.veldetro.network.framework.model.vgdoservice;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class ProgrammableDevicesResponse {

    @SerializedName("programmable_devices")
    private List<String> programmableDevices;

    /**
     * Reads the field once into a local. A null list counts as 0; otherwise the count is its size.
     * So a response without the key gives 0, though getProgrammableDevices still returns null.
     */
    public final int getProgrammableDeviceCount() {
        List<String> list;
        return (list = this.programmableDevices) != null ? list.size() : 0;
    }

    public final List<String> getProgrammableDevices() {
        return this.programmableDevices;
    }
}
