/*
 * Gson model of highlight UI settings. The short JSON keys excDetect, music and reqDetect are
 * mapped to longer accessor names, and the detection lists hold plain strings, not
 * Highlight.Detection values.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HighlightUiSettings {

    /**
     * Remains null when the JSON has no "excDetect" key, so callers must handle null as well as an
     * empty list.
     */
    @Expose
    @SerializedName("excDetect")
    private List<String> excDetect = null;
    @Expose
    @SerializedName("music")
    private String music;
    @Expose
    @SerializedName("reqDetect")
    private List<String> reqDetect = null;

    /**
     * Returns the stored list itself, so changes made by the caller change these settings.
     */
    public List<String> getExcludedDetectionList() {
        return excDetect;
    }

    /**
     * Stores the caller's list reference without copying it.
     */
    public void setExcludedDetectionList(List<String> securityEvents) {
        excDetect = securityEvents;
    }

    public String getMusic() {
        return music;
    }

    public void setMusic(String value) {
        this.music = value;
    }

    public List<String> getRequiredDetectionList() {
        return reqDetect;
    }

    public void setRequiredDetectionList(List<String> securityEvents) {
        reqDetect = securityEvents;
    }
}
