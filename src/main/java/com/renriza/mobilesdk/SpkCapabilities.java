/*
 * Holds a speaker's capabilities as read from JSON by Gson: codecs, volume range, playback and
 * talkback support, and a list of audio tracks. The getters turn a missing number into 0 and a
 * missing flag into false. The package-private setters let codec list, talkback and volume bounds
 * be filled in without JSON. volAdjustCapable uses the raw volume fields and not the defaulting
 * getters.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SpkCapabilities
{
    @SerializedName("codecList")
    @Expose
    private List<Device.AudioCodec> codecList;

    @SerializedName("fullDuplex")
    @Expose
    private Boolean fullDuplex;

    @SerializedName("playback")
    @Expose
    private Boolean playback;

    @SerializedName("playbackRepeat")
    @Expose
    private Boolean playbackRepeat;

    @SerializedName("playbackSleepTimer")
    @Expose
    private Boolean playbackSleepTimer;

    @SerializedName("playbackTrackList")            // List of AudioTrack
    @Expose
    private List<AudioTrack> playbackTrackList;

    @SerializedName("talkback")
    @Expose
    private Boolean talkback;

    @SerializedName("volMax")
    @Expose
    private Integer volMax;

    @SerializedName("volMin")
    @Expose
    private Integer volMin;

    public List<Device.AudioCodec> getCodecList()
    {
        return codecList;
    }

    public List<AudioTrack> getPlaybackTrackList()
    {
        return playbackTrackList;
    }

    /**
     * A missing maximum reads as 0, as does a missing minimum below.
     */
    public int getVolumeMax()
    {
        return (volMax == null) ? 0: volMax;
    }

    public int getVolumeMin()
    {
        return (volMin == null) ? 0: volMin;
    }

    /**
     * Each of these flag getters returns false when the JSON did not contain the field.
     */
    public boolean isFullDuplex()
    {
        return (fullDuplex == null) ? false: fullDuplex;
    }

    public boolean isPlaybackRepeatSupported()
    {
        return (playbackRepeat == null) ? false: playbackRepeat;
    }

    public boolean isPlaybackSleepTimerSupported()
    {
        return (playbackSleepTimer == null) ? false: playbackSleepTimer;
    }

    public boolean isPlaybackSupported()
    {
        return (playback == null) ? false: playback;
    }

    public boolean isTalkbackSupported()
    {
        return (talkback == null) ? false: talkback;
    }

    void setCodecList(List<Device.AudioCodec> codecList_)
    {
        codecList = codecList_;
    }

    void setTalkbackSupported(boolean talkback_)
    {
        talkback = talkback_;
    }

    void setVolumeMax(int max)
    {
        volMax = max;
    }

    void setVolumeMin(int min)
    {
        volMin = min;
    }

    public boolean volAdjustCapable()
    {
        // Unboxes both raw fields, so both bounds must be set before calling. For example, min 0
        // and max 10 give true, min 5 and max 5 give false, and min -1 gives false.
        return (volMin >= 0 && volMax > volMin);
    }
}
