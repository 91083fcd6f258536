/*
 * Gson-mapped talkback section of device UI settings. UiSettings writes its effect into the
 * talkback object of an update body, and a null effect leaves the server value alone.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TalkbackUiSettings {

    @Expose @SerializedName("effect")
    private AudioConnectionManager.TalkbackEffect effect;

    public AudioConnectionManager.TalkbackEffect getEffect() {
        return this.effect;
    }

    public void setEffect(AudioConnectionManager.TalkbackEffect effect) {
        this.effect = effect;
    }

}
