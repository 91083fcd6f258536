/*
 * Describes one email subscription read from JSON by Gson, with name, description, frequency and
 * subscribed flag; callers may rename it and toggle the flag.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EmailSubscription {

    @Expose
    @SerializedName("descr")
    private String descr;
    @Expose
    @SerializedName("frequency")
    private String frequency;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("subscribed")
    private Boolean subscribed;

    public String getDescr() {
        return descr;
    }

    public String getFrequency() {
        return frequency;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the boxed value, which is null when the JSON had no subscribed key; setSubscribed
     * stores a primitive, so after it runs this is never null.
     */
    public Boolean isSubscribed() {
        return subscribed;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
    }
}
