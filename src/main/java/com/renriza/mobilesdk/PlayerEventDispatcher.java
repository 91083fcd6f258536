/*
 * Groups static dispatch methods, one for each kind of ExoPlayer event: loading, playback
 * parameters, errors, play and playback state, suppression reason, is-playing, play-when-ready,
 * repeat and shuffle mode, timeline and tracks. Each method takes an
 * HLSExoplayerBaseFragment.EventListener and then that event's values. Every body is empty, so a
 * call returns without reading the listener or its arguments. The class keeps no state, so the
 * calls need no particular order.
 */
package com.renriza.mobilesdk;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

public final class PlayerEventDispatcher {
	public static void dispatchLoadingChanged(final HLSExoplayerBaseFragment.EventListener eventListener, boolean isLoading) {
	}

	public static void dispatchPlaybackParametersChanged(final HLSExoplayerBaseFragment.EventListener eventListener, PlaybackParameters playbackParameters) {
	}

	public static void dispatchPlayerError(final HLSExoplayerBaseFragment.EventListener eventListener, ExoPlaybackException error) {
	}

	/**
	 * Carries playWhenReady together with the state, while dispatchPlaybackStateChanged below
	 * takes the state alone.
	 */
	public static void dispatchPlayerStateChanged(final HLSExoplayerBaseFragment.EventListener eventListener, boolean playWhenReady, int playbackState) {
	}

	public static void dispatchPlaybackStateChanged(final HLSExoplayerBaseFragment.EventListener eventListener, int playbackState) {
	}

	public static void dispatchPlaybackSuppressionReasonChanged(final HLSExoplayerBaseFragment.EventListener eventListener, int playbackSuppressionReason) {
	}

	public static void dispatchIsPlayingChanged(final HLSExoplayerBaseFragment.EventListener eventListener, boolean isPlaying) {
	}

	public static void dispatchPlayWhenReadyChanged(final HLSExoplayerBaseFragment.EventListener eventListener, boolean playWhenReady) {
	}

	public static void dispatchRepeatModeChanged(final HLSExoplayerBaseFragment.EventListener eventListener, int repeatMode) {
	}

	public static void dispatchShuffleModeChanged(final HLSExoplayerBaseFragment.EventListener eventListener, int shuffleModeEnabled) {
	}

	public static void dispatchTimelineChanged(final HLSExoplayerBaseFragment.EventListener eventListener, MediaItem timeline, int reason) {
	}

	public static void dispatchTracksChanged(final HLSExoplayerBaseFragment.EventListener eventListener, TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
	}
}
