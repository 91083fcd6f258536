/*
 * Holds one background music track as read by Gson from the attribution, filename, name and
 * previewUrl keys. toString returns the name, so the track shows as its name wherever it is turned
 * into text, and as null when the JSON had no name.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BackgroundMusic {

    @Expose
    @SerializedName("attribution")
    private String attribution;
    @Expose
    @SerializedName("filename")
    private String filename;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("previewUrl")
    private String previewUrl;

    public String getAttribution() {
        return attribution;
    }

    public String getFilename() {
        return filename;
    }

    public String getName() {
        return name;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    @Override
    public String toString() {
        return name;
    }

}
