/*
 * Holds user speaker settings mapped to JSON keys: playback position, repeat, sleep timer,
 * playback status, track and volume. The setters for position, repeat, status, track and volume
 * assign only when the new value differs from the old one. clone gives a copy with its own sleep
 * timer. A separate changed flag is set through markChanged.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * User-specified settings
 */
public class SpeakerSettings implements Cloneable {

	/** Indicates the current playback status of audio */
	public enum PlaybackStatus {
		/**
		 * Each constant maps to the same lowercase string in JSON that getValue returns, so
		 * "pause" both parses to PAUSE and is returned by PAUSE.getValue().
		 */
		@SerializedName("play")
		PLAY("play"),

		@SerializedName("pause")
		PAUSE("pause"),

		@SerializedName("stop")
		STOP("stop");

		private final String value;
		PlaybackStatus(String v) { this.value = v; }
		public String getValue() { return value; }
	}

	@Expose
	@SerializedName("playbackPositionSec")
	private Integer playbackPositionSec;

	@Expose
	@SerializedName("playbackRepeat")
	private Boolean playbackRepeat;

	@Expose
	@SerializedName("playbackSleepTimer")
	private Scheduler playbackSleepTimer;

	@Expose
	@SerializedName("playbackStatus")
	private PlaybackStatus playbackStatus;

	@Expose
	@SerializedName("playbackTrack")
	private String playbackTrack;

	@Expose
	@SerializedName("vol")
	private Integer volume;

	/**
	 * Only markChanged sets this flag, and nothing in this class clears it. clone copies its
	 * current value.
	 */
	private boolean changed = false;

	void markChanged() {
		changed = true;
	}

	@Override
	protected SpeakerSettings clone()  {
		try {
			// The shallow copy shares every field. Integer, Boolean, String and enum values are
			// immutable, so only the mutable Scheduler needs its own copy.
			SpeakerSettings clone = (SpeakerSettings)super.clone();

			if (playbackSleepTimer!=null) {
				clone.playbackSleepTimer = playbackSleepTimer.clone();
			}

			return clone;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}

		return null;
	}

	public Integer getPlaybackPositionSec() {
		return playbackPositionSec;
	}

	public Scheduler getPlaybackSleepTimer() {
		// When no timer is set, each call returns a new Scheduler that is not stored. Changes to
		// it are lost unless it is passed to setPlaybackSleepTimer.
		if (playbackSleepTimer==null) {
			return new Scheduler();
		}
		return playbackSleepTimer;
	}

	public PlaybackStatus getPlaybackStatus() {
		return playbackStatus;
	}

	public String getPlaybackTrack() {
		return playbackTrack;
	}

	public Integer getVolume() {
		return volume;
	}

	public boolean isPlaybackRepeatEnabled() {
		if (playbackRepeat==null) {
			return false;
		}
		return playbackRepeat;
	}

	public void setPlaybackPositionSec(int positionSec) {
		// The null test prevents unboxing a null Integer during the comparison.
		if (playbackPositionSec==null || playbackPositionSec!=positionSec) {
			playbackPositionSec = positionSec;
		}
	}

	public void setPlaybackRepeat(boolean repeat) {
		if (playbackRepeat==null || playbackRepeat!=repeat) {
			playbackRepeat = repeat;
		}
	}

	public void setPlaybackSleepTimer(Scheduler sleepTimer) {
		playbackSleepTimer = sleepTimer;
	}

	public void setPlaybackStatus(PlaybackStatus playbackStatus) {
		// Enum constants are singletons, so comparing references is enough. Null is accepted and
		// clears the status.
		if (this.playbackStatus!=playbackStatus) {
			this.playbackStatus = playbackStatus;
		}
	}

	public void setPlaybackTrack(String playbackTrack) {
		// A null track is ignored, so this setter cannot clear the track once it is set.
		if (playbackTrack!=null && !playbackTrack.equals(this.playbackTrack)) {
			this.playbackTrack = playbackTrack;
		}
	}

	public void setVolume(int volume) {
		if (this.volume==null || this.volume!=volume) {
			this.volume = volume;
		}
	}

}
