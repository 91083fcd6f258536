/*
 * A Gson model holding one ssid string read from the JSON key ssid; getSSID returns null when the
 * key is absent.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WifiExtenderCapabilities {
    @SerializedName("ssid")
    @Expose
    private String ssid;

    public String getSSID() {
        return ssid;
    }

    void setSsid(String ssid) {
        this.ssid = ssid;
    }
}
