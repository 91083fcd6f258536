/*
 * Deserialization target for a JSON object whose items array holds background music tracks; the
 * getter returns that list, null if absent.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

class BackgroundMusicList {

    @Expose
    @SerializedName("items")
    private List<BackgroundMusic> items;

    List<BackgroundMusic> getBackgroundMusicList() {
        return items;
    }

}
