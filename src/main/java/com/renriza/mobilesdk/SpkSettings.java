/*
 * Holds a speaker's current playback and volume settings as read from JSON by Gson. clone gives a
 * copy with its own sleep timer. The setters end with the field equal to the argument, except
 * setPlaybackTrack, which ignores null. getPlaybackSleepTimer returns a new Scheduler when none is
 * set, and the fromJson flag is set by setFromJson and never cleared in this class.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SpkSettings implements Cloneable
{
    @SerializedName("playbackPositionSec")
    @Expose
    private Integer playbackPositionSec;

    @SerializedName("playbackRepeat")
    @Expose
    private Boolean playbackRepeat;

    @SerializedName("playbackSleepTimer")
    @Expose
    private Scheduler playbackSleepTimer;

    @SerializedName("playbackStatus")
    @Expose
    private PlaybackStatus playbackStatus;      // PLAY, PAUSE, STOP

    @SerializedName("playbackTrack")
    @Expose
    private String playbackTrack;

    @SerializedName("vol")
    @Expose
    private Integer vol;

    private boolean fromJson = false;     // set by setFromJson()

    @Override
    protected SpkSettings clone()
    {
        SpkSettings cloneSpkSettings = null;
        try
        {
            // super.clone shares field references. The Scheduler is cloned so changes to the
            // copy's timer leave the original alone, while the enum and String fields can be
            // shared as they are immutable.
            cloneSpkSettings = (SpkSettings)super.clone();

            if (playbackSleepTimer != null)
            {
                cloneSpkSettings.playbackSleepTimer = playbackSleepTimer.clone();
            }
        }
        catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }
        return cloneSpkSettings;
    }

    public Integer getPlaybackPositionSec()
    {
        return playbackPositionSec;
    }

    public Scheduler getPlaybackSleepTimer()
    {
        // When none is set, a new Scheduler is built on every call and not stored, so changes to
        // it are lost unless passed to setPlaybackSleepTimer.
        return (playbackSleepTimer == null) ? new Scheduler(): playbackSleepTimer;
    }

    public PlaybackStatus getPlaybackStatus()
    {
        return playbackStatus;
    }

    public String getPlaybackTrack()
    {
        return playbackTrack;
    }

    public Integer getVolume()
    {
        return vol;
    }

    boolean isFromJson()
    {
        return fromJson;
    }

    public boolean isPlaybackRepeatEnabled()
    {
        return playbackRepeat == null ? false : playbackRepeat;
    }

    void setFromJson()
    {
        fromJson = true;
    }

    public void setPlaybackPositionSec(int playbackPositionSec_)
    {
        // Comparing the Integer field with an int unboxes it, so this compares values, not object
        // identity.
        if (playbackPositionSec == null || playbackPositionSec != playbackPositionSec_)
        {
            playbackPositionSec = playbackPositionSec_;
        }
    }

    public void setPlaybackRepeat(boolean enable)
    {
        if (playbackRepeat == null || playbackRepeat != enable)
        {
            playbackRepeat = enable;
        }
    }

    public void setPlaybackSleepTimer(Scheduler playbackSleepTimer_)
    {
        playbackSleepTimer = playbackSleepTimer_;
    }

    public void setPlaybackStatus(PlaybackStatus status)
    {
        // Enum constants are compared by identity; passing null clears the status.
        if (playbackStatus != status)
        {
            playbackStatus = status;
        }
    }

    public void setPlaybackTrack(String playbackTrack_)
    {
        // A null argument is ignored, so this setter cannot clear the track.
        if (playbackTrack_ != null && !playbackTrack_.equals(playbackTrack))
        {
            playbackTrack = playbackTrack_;
        }
    }

    public void setVolume(int level)
    {
        // Same value comparison as the playback position setter: the Integer is unboxed before
        // comparing.
        if (vol == null || vol != level)
        {
            vol = level;
        }
    }


    public enum PlaybackStatus
    {
        /**
         * The annotations map the lowercase JSON strings to these constants, and getValue returns
         * the same string.
         */
        @SerializedName("play") PLAY("play"),
        @SerializedName("pause") PAUSE("pause"),
        @SerializedName("stop") STOP("stop");

        private final String status;

        PlaybackStatus(final String s) { status = s; }

        public String getValue() { return status; }
    }



}
