/*
 * Plays an event's clip in an ExoPlayer shown in a PlayerView: first as an HLS stream, then as a
 * single progressive file if the HLS load fails. A subclass calls inflateFragment to set the view
 * and the client EventListener, supplies an EventsService through setEventsService, then calls
 * loadAnother with an event ID. URL patterns fetched from the service are cached in two fields,
 * and the event ID is put in place of their token to build each URL. Every player call is posted
 * to the main looper. One internal Player.EventListener forwards most callbacks to the client and
 * intercepts errors to start the fallback, and releasePlayer detaches and frees the player.
 */
package com.renriza.mobilesdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.renriza.im.ServerManager;
import com.renriza.mobilecorelibrary.R;

import java.util.List;

/**
 * This is the main player fragment. Builds an ExoPlayer component for the hosting application.
 * <p>The player plays event clips by:</p>
 * <ul>
 *     <li>Requesting the m3u8 URL pattern from the events service,</li>
 *     <li>Playing the event's m3u8 clip with HLS,</li>
 *     <li>Falling back to the video CDN URL when the m3u8 clip fails to play.</li>
 * </ul>
 */
public abstract class HLSExoplayerBaseFragment extends Fragment {


    /**
     * Holds the HLS URL pattern, which contains MediaDownloadInfo.Constants.EVENT_ID_TOKEN. It is
     * assigned only in retrieveMediaDownloadInfo and only with a non-null value, so once fetched
     * it is reused for every later event.
     */
    String m3u8UrlPattern = null;
    /**
     * Holds the progressive CDN pattern, with the same token rule as m3u8UrlPattern. It is fetched
     * lazily, the first time an HLS clip fails.
     */
    String videoCdnUrlPattern = null;

    public static final String TAG = HLSExoplayerBaseFragment.class.getSimpleName();

    /**
     * Current event being played
     */
    String eventID;

    /**
     * The Media player streams the events media on a PlayerView component. This is within the UI of a hosting application and is used to control the viewer.
     */
    PlayerView playerView;

    /**
     * The Exo Player is an instance of the ExoPlayer component and is used to play the streams in the player view.
     */
    protected SimpleExoPlayer player;
    /**
     * The Event Listener is how the ExoPlayer fires off events for the application to listen to.
     */
    protected EventListener myListener;
    /**
     * Stays null until setEventsService is called. While it is null, every pattern lookup
     * completes with false at once.
     */
    private EventsService eventsService;
    /**
     * Built in onCreate, added to the player on each load and removed in releasePlayer, so loads
     * must not run before onCreate.
     */
    private Player.EventListener playerListener;

    /**
     * Builds a Exo Player for consuming streams
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        LogUtils.println(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // The player is built only when the fragment has a context. Otherwise it stays null, and
        // each later load reports a "Player is null" error instead of playing.
        if(getContext() != null)
            player = new SimpleExoPlayer.Builder(getContext()).build();


        // Most callbacks are passed straight to myListener without a null check, so
        // inflateFragment must have set a client listener before playback produces events.
        playerListener = new Player.EventListener() {

            // The two offload callbacks are ExoPlayer.AudioOffloadListener's since exoplayer 2.14;
            // audio offload is never enabled here, so the player doesn't call them.
            public void onExperimentalOffloadSchedulingEnabledChanged(boolean offloadSchedulingEnabled) {
                myListener.onExperimentalOffloadSchedulingEnabledChanged(offloadSchedulingEnabled);
            }

            public void onExperimentalSleepingForOffloadChanged(boolean sleepingForOffload) {
            }

            @Override
            public void onIsLoadingChanged(boolean isLoading) {
                // Callbacks that call the interface default, such as this one, are not forwarded
                // to the client, which is why EventListener has no matching method.
                Player.EventListener.super.onIsLoadingChanged(isLoading);
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                myListener.onIsPlayingChanged(isPlaying);
            }

            @Override
            @Deprecated
            public void onLoadingChanged(boolean isLoading) {
                Player.EventListener.super.onLoadingChanged(isLoading);
            }

            @Override
            public void onMediaItemTransition(@Nullable MediaItem mediaItem, int reason) {
                myListener.onMediaItemTransition(mediaItem, reason);
            }

            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                myListener.onPlayWhenReadyChanged(playWhenReady, reason);
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                myListener.onPlaybackParametersChanged(playbackParameters);
            }

            @Override
            public void onPlaybackStateChanged(int playbackState) {
                myListener.onPlaybackStateChanged(playbackState);
            }

            @Override
            public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
                myListener.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                LogUtils.println(TAG, "Player error = " + error);
                // The fields are copied into locals so the lambda below can capture them. It uses
                // the listener as it was when the error arrived, even if the fields change before
                // the CDN lookup returns.
                SimpleExoPlayer currentPlayer = player;
                EventListener actualEventListener = myListener;
                // Fallback is considered only when the failing item is the HLS URL for the current
                // event. For example, with eventID "e1", the item's URI must equal m3u8UrlPattern
                // with the token replaced by "e1". A failing CDN clip never matches, so its error
                // goes straight to the client and the fallback cannot loop.
                if (currentPlayer != null && m3u8UrlPattern != null) {
                    MediaItem mediaItem = currentPlayer.getCurrentMediaItem();
                    // When the m3u8 clip fails, fall back to the video CDN clip
                    if (mediaItem != null
                            && mediaItem.playbackProperties != null
                            && mediaItem.playbackProperties.uri
                            .toString()
                            .equals(m3u8UrlPattern.replace(MediaDownloadInfo.Constants.EVENT_ID_TOKEN, eventID))) {

                        if (videoCdnUrlPattern == null) {
                            LogUtils.println(TAG, "videoCdnUrlPattern is null");
                            // The CDN pattern is fetched on first need; the original error is
                            // forwarded only if this lookup returns false.
                            retrieveMediaDownloadInfo(MediaDownloadInfo.Constants.VIDEO_CDN_KEY, isSuccess -> {
                                        if (isSuccess)
                                            playVideoCdnClipNow();
                                        else
                                            new Handler(Looper.getMainLooper()).post(() -> actualEventListener.onPlayerError(error));
                                    });
                        } else {
                            playVideoCdnClipNow();
                        }
                        // The HLS error is swallowed here because the CDN attempt replaces it. A
                        // later CDN failure arrives as its own error and is forwarded below.
                        return;

                    }
                }
                // Reached for any error that did not trigger the fallback, including all errors
                // when no HLS pattern is cached.
                actualEventListener.onPlayerError(error);
            }

            @Override
            @Deprecated
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                Player.EventListener.super.onPlayerStateChanged(playWhenReady, playbackState);
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
                myListener.onPositionDiscontinuity(reason);
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
                myListener.onRepeatModeChanged(repeatMode);
            }

            @Override
            @Deprecated
            public void onSeekProcessed() {
                Player.EventListener.super.onSeekProcessed();
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                myListener.onShuffleModeEnabledChanged(shuffleModeEnabled);
            }

            @Override
            public void onStaticMetadataChanged(List metadataList) {
                Player.EventListener.super.onStaticMetadataChanged(metadataList);
            }

            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {
                Player.EventListener.super.onTimelineChanged(timeline, reason);
            }

            @Override
            @Deprecated
            public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
                Player.EventListener.super.onTimelineChanged(timeline, manifest, reason);
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                myListener.onTracksChanged(trackGroups, trackSelections);
            }

            @Override
            public void onEvents(Player player, Player.Events events) {
                Player.EventListener.super.onEvents(player, events);
            }

        };
    }

    /**
     * Builds the event's HLS URL from the cached pattern. With no pattern it returns silently and
     * nothing plays. eventID must be non-null, because String.replace throws NullPointerException
     * for a null replacement.
     */
    private
    void playM3u8ClipNow() {
        LogUtils.println(TAG, "Loading m3u8UrlPattern: " + m3u8UrlPattern);
        if (m3u8UrlPattern == null) {
            return;
        }
        loadM3u8Url(m3u8UrlPattern.replace(MediaDownloadInfo.Constants.EVENT_ID_TOKEN, eventID));
    }

    /**
     * Builds the event's progressive URL the same way. It returns without playing or reporting
     * anything when the CDN pattern is missing.
     */
    private
    void playVideoCdnClipNow() {
        LogUtils.println(TAG, "Loading videoCdnUrlPattern: " + videoCdnUrlPattern);
        if (videoCdnUrlPattern == null) {
            return;
        }
        loadVideoCdnUrl(videoCdnUrlPattern.replace(MediaDownloadInfo.Constants.EVENT_ID_TOKEN, eventID));
    }

    /**
     * The HLS media source is built on the calling thread, which may be a service callback thread.
     * All player work is then posted to the main looper, the thread onCreate built the player on.
     */
    private
    void loadM3u8Url(String urlString) {
        LogUtils.println(TAG, "loadM3u8Url(), urlString = " + urlString);
        HttpDataSource.Factory httpDataSourceFactory = urlRequestProperties();

        HlsMediaSource mediaSource = new
                HlsMediaSource.Factory(httpDataSourceFactory).createMediaSource(MediaItem.fromUri(urlString));
        new Handler(Looper.getMainLooper()).post(() -> {
            // The player is checked when the posted task runs, not when it is queued, so a
            // releasePlayer in between turns the load into a client error.
            if (player == null) {
                ExoPlaybackException re = ExoPlaybackException.createForUnexpected(new RuntimeException("Player is null"));
                myListener.onPlayerError(re);
                return;
            }
            // playerView comes from inflateFragment, so that must have run first. setMediaSource
            // replaces whatever was loaded before, and prepare then play starts the new clip at
            // once.
            playerView.setPlayer(player);
            player.setMediaSource(mediaSource);
            LogUtils.println(TAG, "Prepare Playback");
            player.addListener(playerListener);
            player.prepare();
            player.play();
        });
    }

    /**
     * Same flow as loadM3u8Url, but it uses a ProgressiveMediaSource, which reads the URL as a
     * single media file instead of an HLS playlist.
     */
    private
    void loadVideoCdnUrl(String urlString) {
        LogUtils.println(TAG, "loadVideoCdnUrl(), urlString = " + urlString);

        HttpDataSource.Factory httpDataSourceFactory = urlRequestProperties();

        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(httpDataSourceFactory).createMediaSource(MediaItem.fromUri(urlString));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (player == null) {
                ExoPlaybackException re = ExoPlaybackException.createForUnexpected(new RuntimeException("Player is null"));
                myListener.onPlayerError(re);
                return;
            }
            playerView.setPlayer(player);
            player.setMediaSource(mediaSource);
            LogUtils.println(TAG, "loadVideoCdnUrl(), Prepare Playback");
            player.addListener(playerListener);
            player.prepare();
            player.play();
        });
    }

    /**
     * A new factory is built for each load, so the partner, language and session values are read
     * from SdkConfig and ServerManager at load time. The default request properties are sent with
     * every HTTP request the source makes, HLS segments included.
     */
    private @NonNull
    HttpDataSource.Factory urlRequestProperties() {
        LogUtils.println(TAG, "Getting request properties");
        String partnerId = SdkConfig.getPartnerId();
        String langId = SdkConfig.getLanguageId();
        String sessionId = ServerManager.getSessionId();

        //set the required request headers
        HttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory();
        httpDataSourceFactory.getDefaultRequestProperties().set("partnerId", partnerId);
        httpDataSourceFactory.getDefaultRequestProperties().set("Authorization", "RenrizaSession " + sessionId);
        httpDataSourceFactory.getDefaultRequestProperties().set("RenrizaLocale" , langId);
        httpDataSourceFactory.getDefaultRequestProperties().set("AntiCSRF", "AntiCSRF");
        return httpDataSourceFactory;
    }

    /**
     * Looks up the pattern for key and caches it in the matching field, then reports whether a
     * pattern was stored. It reports false when there is no service, no response, no pattern, or a
     * key other than the HLS or CDN key. The completion may run on the service's thread, so
     * callers post any UI or listener work to the main looper.
     */
    private
    void retrieveMediaDownloadInfo(String key, RetrieveMediaDownloadInfoCompletion completion) {
        if (eventsService == null) {
            completion.completed(false);
        } else {
            eventsService.mediaDownloadInfo(key, mediaDownloadInfo -> {
                boolean valueFound = false;
                String urlPattern = mediaDownloadInfo != null ? mediaDownloadInfo.getUrlPattern() : null;
                if (urlPattern != null) {
                    valueFound = true;
                    if (key.equals(MediaDownloadInfo.Constants.VIDEO_M3U8_KEY)) {
                        m3u8UrlPattern = urlPattern;
                    } else if (key.equals(MediaDownloadInfo.Constants.VIDEO_CDN_KEY)) {
                        videoCdnUrlPattern = urlPattern;
                    } else {
                        // A pattern under an unrecognised key is not stored, so it counts as a
                        // failure.
                        valueFound = false;
                    }
                }
                completion.completed(valueFound);
            });
        }
    }

    /**
     * Returns null before onCreate builds the player, or if there was no context then, and again
     * after releasePlayer.
     */
    public SimpleExoPlayer getPlayer() {
        return player;
    }

    /**
     * Inflate our View using a Android resource layout.
     *
     * @param inflater        layout inflater
     * @param container       container to inflate
     * @param customEventListener listener that accepts events from the ExoPlayer
     * @param layoutRes       id of the layout resource, or 0 for the default layout
     * @return View
     */
    protected View inflateFragment(@LayoutRes int layoutRes, LayoutInflater inflater, @Nullable ViewGroup container, EventListener customEventListener) {
        // This listener receives every forwarded callback and error. Later loads and the error
        // fallback report to it.
        this.myListener = customEventListener;
        // attachToRoot is false because the fragment returns the view and its container attaches
        // it.
        View view = inflater.inflate(layoutRes == 0 ? R.layout.activity_player_hls_client : layoutRes, container, false);
        playerView = view.findViewById(R.id.video_view);
        return view;
    }


    /**
     * Tell the player to load another play back
     */
    public void loadAnother(String eventID, EventListener listener) {
        // The event ID is stored before any fetch, so asynchronous callbacks and the error
        // fallback build URLs for this event. Errors go to the listener set by inflateFragment.
        this.eventID = eventID;

        // The first call fetches the HLS pattern, and later calls reuse the cached one without a
        // network lookup.
        if (m3u8UrlPattern == null) {
            LogUtils.println(TAG, "urlPattern is null");
            // If the fetch fails, nothing plays and the listener receives an error.
            retrieveMediaDownloadInfo(MediaDownloadInfo.Constants.VIDEO_M3U8_KEY, isSuccess -> {
                if (isSuccess)
                    playM3u8ClipNow();
                else
                    new Handler(Looper.getMainLooper()).post(() -> myListener.onPlayerError(ExoPlaybackException.createForUnexpected(new RuntimeException("m3u8UrlPattern is unavailable"))));
            });
        } else {
            playM3u8ClipNow();
        }


    }

    /**
     * Clean up our ExoPlayer when done
     */
    protected void releasePlayer() {
        // The listener is removed before release so no callback reaches the client from a player
        // being torn down. Nulling the field makes this method safe to call twice and makes
        // pending posted loads report an error.
        if (player != null) {
            player.removeListener(playerListener);
            player.release();
            player = null;
        }
    }

    /**
     * Set the EventsService from the view model.
     *
     * @param eventsEngineViewModel view model for the UI
     */
    public void setEventsEngineViewModel(EventsEngineViewModel eventsEngineViewModel) {
        // Takes the service from the view model and goes through setEventsService, so the HLS
        // pattern prefetch also happens here.
        setEventsService(eventsEngineViewModel.getEventsService());
    }

    /**
     * Set the connections EventService
     *
     * @param eventsService Set the events service
     */
    public void setEventsService(EventsService eventsService) {
        this.eventsService = eventsService;
        // Prefetches the HLS pattern with an empty completion, so a later loadAnother can play
        // without waiting. If loadAnother runs before this lookup returns, it starts its own
        // lookup.
        if (m3u8UrlPattern == null) {
            retrieveMediaDownloadInfo(MediaDownloadInfo.Constants.VIDEO_M3U8_KEY, isSuccess -> {
            });
        }
    }

    /**
     * Event Listener for ExoPlayer, this allows you to customize the way events are handled
     */
    public interface EventListener {
        /**
         * Matches the subset of Player.EventListener callbacks that the internal listener
         * forwards. onPlayerError gets only the errors that are not absorbed by the CDN fallback.
         */
        void onExperimentalOffloadSchedulingEnabledChanged(boolean offloadSchedulingEnabled);

        void onIsPlayingChanged(boolean isPlaying);

        void onMediaItemTransition(@Nullable MediaItem mediaItem, int reason);

        void onPlayWhenReadyChanged(boolean playWhenReady, int reason);

        void onPlaybackParametersChanged(PlaybackParameters playbackParameters);

        void onPlaybackStateChanged(int state);

        void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason);

        void onPlayerError(ExoPlaybackException error);

        void onPositionDiscontinuity(int reason);

        void onRepeatModeChanged(int repeatMode);

        void onShuffleModeEnabledChanged(boolean shuffleModeEnabled);

        void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections);
    }

    /**
     * Reports whether retrieveMediaDownloadInfo stored a pattern. Callers use it to choose between
     * playing and reporting an error.
     */
    private
    interface RetrieveMediaDownloadInfoCompletion {
        void completed(boolean isSuccess);
    }
}
