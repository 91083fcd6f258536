/*
 * Gson-mapped device UI settings, split into firmware, highlight and talkback sections, each
 * settable for an update. UiSettings merges only the non-null sections into the server JSON, so a
 * section left null leaves the server copy unchanged.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UiSettingsForDevice {
    @Expose @SerializedName("fw")
    private FirmwareUiSettings fw;

    @Expose @SerializedName("highlight")
    private HighlightUiSettings highlight;

    @Expose @SerializedName("talkback")
    private TalkbackUiSettings talkback;

    public FirmwareUiSettings getFirmwareUiSettings() { return fw; }

    public HighlightUiSettings getHighlightUiSettings() { return highlight; }

    public TalkbackUiSettings getTalkbackUiSettings() { return talkback; }

    public void setFirmwareUiSettings(FirmwareUiSettings fw) { this.fw = fw; }

    public void setHighlightUiSettings(HighlightUiSettings highlight) { this.highlight = highlight; }

    public void setTalkbackUiSettings(TalkbackUiSettings talkback) { this.talkback = talkback; }
}
