/*
 * Gson mapping of a user device's id and name.
 */
package com.veldetro.network.framework.model.userdeviceservice;

import com.google.gson.annotations.SerializedName;

public final class UserDevice {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    {
        // An instance initializer runs in every constructor, so both fields hold empty text when
        // their keys are missing.
        id = "";
        name = "";
    }

    public final String getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }
}
