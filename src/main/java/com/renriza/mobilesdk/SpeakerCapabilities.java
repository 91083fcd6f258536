/*
 * Describes what a device speaker supports, read by Gson from JSON: full duplex, talkback,
 * playback with repeat and sleep timer, a track list, and a volume range. The boolean getters
 * treat absent keys as false and the volume getters treat them as 0. volAdjustCapable instead
 * checks the raw boxed bounds. Package-private setters let same-package code set talkback and the
 * volume limits.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Speaker capabilities
 */
public class SpeakerCapabilities {

	@Expose
	@SerializedName("fullDuplex")
	private Boolean fullDuplex;

	@Expose
	@SerializedName("playback")
	private Boolean playback;

	@Expose
	@SerializedName("playbackRepeat")
	private Boolean playbackRepeat;

	@Expose
	@SerializedName("playbackTrackList")
	private List<AudioTrack> playbackTrackList;

	@Expose
	@SerializedName("playbackSleepTimer")
	private Boolean playbackSleepTimer;

	@Expose
	@SerializedName("talkback")
	private Boolean talkback;

	@Expose
	@SerializedName("volMax")
	private Integer volumeMax;

	@Expose
	@SerializedName("volMin")
	private Integer volumeMin;

	void setVolumeMin(int volumeMin) {
		this.volumeMin = volumeMin;
	}

	void setTalkback(boolean talkbackSupported) {
		this.talkback = talkbackSupported;
	}

	void setVolumeMax(int volumeMax) {
		this.volumeMax = volumeMax;
	}

	/**
	 * Returns the parsed list itself, or null when "playbackTrackList" was absent.
	 */
	public List<AudioTrack> getPlaybackTrackList() {
		return playbackTrackList;
	}

	/**
	 * An absent maximum reads as 0, the same as an explicit 0, so use volAdjustCapable to learn
	 * whether a usable range exists.
	 */
	public int getVolumeMax() {
		if (volumeMax==null) {
			return 0;
		}
		return volumeMax;
	}

	/**
	 * Worked case for volAdjustCapable: a min of 0 and a max of 10 make it true. A min and max of
	 * 5, a min of -1, or either bound absent make it false.
	 */
	public int getVolumeMin() {
		if (volumeMin==null) {
			return 0;
		}
		return volumeMin;
	}

	public boolean isFullDuplex() {
		if (fullDuplex==null) {
			return false;
		}
		return fullDuplex;
	}

	public boolean isPlaybackRepeatSupported() {
		if (playbackRepeat==null) {
			return false;
		}
		return playbackRepeat;
	}

	public boolean isPlaybackSleepTimerSupported() {
		if (playbackSleepTimer==null) {
			return false;
		}
		return playbackSleepTimer;
	}

	public boolean isPlaybackSupported() {
		if (playback==null) {
			return false;
		}
		return playback;
	}

	/**
	 * Returns false until JSON or setTalkback supplies a value.
	 */
	public boolean isTalkbackSupported() {
		if (talkback==null) {
			return false;
		}
		return talkback;
	}

	/**
	 * For speaker volume
	 * @return true if volume adjustment is capable
	 */
	public boolean volAdjustCapable() {
		//if min==max this means no range, ie. the volume cannot be adjusted
		return volumeMin != null && volumeMax != null && volumeMin >= 0 && volumeMax > volumeMin;
	}

}
