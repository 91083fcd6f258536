/*
 * Plays an event's HLS video with ExoPlayer. load(Event) accepts only an event with an ID, media
 * and video, and it needs a URL pattern for "video.m3u8". The first load fetches media download
 * info, caches that pattern and then builds the media source. Later loads reuse the cached
 * pattern. Each HTTP request the media source makes carries partner, session, locale and anti-CSRF
 * headers. Times cross this interface in seconds and are converted to and from ExoPlayer's
 * milliseconds.
 */
package com.renriza.mobilesdk;

import android.content.Context;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.renriza.im.ServerManager;

import java.util.Map;

public class HlsEventPlayer implements EventPlayer {

    private EventPlayerListener listener = null;
    private Event event = null;
    /**
     * Null until a media-download-info retrieval succeeds; once set it is reused for every later
     * load.
     */
    private String m3u8UrlPattern = null;
    /**
     * Built in the constructor; the null checks below return defaults instead of touching the
     * player.
     */
    private SimpleExoPlayer player = null;

    public HlsEventPlayer(Context context) {
        player = new SimpleExoPlayer.Builder(context).build();
    }

    @Override
    public double currentTime() {
        if (player == null) {
            return 0;
        }
        // Milliseconds are converted to seconds, e.g. 1500 ms becomes 1.5.
        return player.getCurrentPosition() / 1000.0;
    }

    @Override
    public Event event() {
        return event;
    }

    public Player getPlayer() {
        return player;
    }

    @Override
    public boolean isPaused() {
        if (player == null) {
            return true;
        }
        // Paused means playWhenReady is false, so a player that is buffering but meant to play is
        // reported as not paused.
        return !player.getPlayWhenReady();
    }

    @Override
    public void load(Event event) {
        // An event without an ID, media or video is ignored, and any previously loaded event stays
        // current.
        if (event.getID() == null) {
            return;
        }
        Event.Media media = event.getMedia();
        if (media == null) {
            return;
        }
        if (media.getVideo() == null) {
            return;
        }
        // The event is stored before the possibly asynchronous URL lookup, so the retrieval
        // callback loads whichever event was stored last.
        this.event = event;
        // While the pattern is still null, every load starts its own retrieval, so two quick loads
        // may each trigger one.
        if (m3u8UrlPattern == null) {
            retrieveMediaDownloadInfo();
        }
        else {
            loadM3u8Url();
        }
    }

    @Override
    public void load(String eventId) {
        EventPlayer player = this;
        // A failed event-info retrieval is silently ignored, and nothing is loaded.
        EventsManager.getInstance().retrieveEventInfo(eventId, new EventsManager.OnEventInfoRetrievalListener() {
            @Override
            public void onEventInfoRetrievalSucceeded(Event event) {
                player.load(event);
            }

            @Override
            public void onEventInfoRetrievalFailed(int responseCode, ErrorResponse response) {
            }
        });
    }

    private void loadM3u8Url() {
        if (player == null || m3u8UrlPattern == null || event == null) {
            return;
        }
        String eventId = event.getID();
        if (eventId == null) {
            return;
        }
        // Every "{eventId}" placeholder is replaced; e.g. a pattern ".../{eventId}/video.m3u8"
        // with ID "abc" gives ".../abc/video.m3u8".
        String videoUrl = m3u8UrlPattern.replace("{eventId}", eventId);
        String partnerId = SdkConfig.getPartnerId();
        String languageId = SdkConfig.getLanguageId();
        String sessionId = ServerManager.getSessionId();

        // Default request properties apply to every HTTP request this factory creates, so
        // playlists and segments all carry the same headers.
        DefaultHttpDataSource.Factory defaultHttpDataSourceFactory = new DefaultHttpDataSource.Factory();
        defaultHttpDataSourceFactory.getDefaultRequestProperties().set("partnerId", partnerId);
        // The session ID is sent after the "RenrizaSession " prefix.
        String value = "RenrizaSession " + sessionId;
        defaultHttpDataSourceFactory.getDefaultRequestProperties().set("Authorization", value);
        defaultHttpDataSourceFactory.getDefaultRequestProperties().set("RenrizaLocale", languageId);
        defaultHttpDataSourceFactory.getDefaultRequestProperties().set("AntiCSRF", "AntiCSRF");
        HttpDataSource.Factory httpDataSourceFactory = defaultHttpDataSourceFactory;

        HlsMediaSource.Factory mediaSourceFactory = new HlsMediaSource.Factory(httpDataSourceFactory);
        HlsMediaSource mediaSource = mediaSourceFactory.createMediaSource(MediaItem.fromUri(videoUrl));

        // prepare() only loads the source; playback starts once play() is called or playWhenReady
        // is already true.
        player.setMediaSource(mediaSource);
        player.prepare();
    }

    private void retrieveMediaDownloadInfo() {
        HlsEventPlayer player = this;
        EventsManager.getInstance().retrieveMediaDownloadInfo(new EventsManager.MediaDownloadInfoRetrievalListener() {
            @Override
            public void onMediaDownloadInfoRetrievalSucceeded(Map<String, MediaDownloadInfo> map) {
                // Only the "video.m3u8" entry is used; without it, or without its URL pattern,
                // nothing is loaded.
                MediaDownloadInfo mediaDownloadInfo = map.get("video.m3u8");
                if (mediaDownloadInfo == null) {
                    return;
                }
                String urlPattern = mediaDownloadInfo.getUrlPattern();
                if (urlPattern == null) {
                    return;
                }
                // The pattern is cached first, so loadM3u8Url finds it non-null.
                HlsEventPlayer.setM3u8UrlPattern(player, urlPattern);
                HlsEventPlayer.loadM3u8UrlForPlayer(player);
            }

            @Override
            public void onMediaDownloadInfoRetrievalFailed(int responseCode, ErrorResponse errorResponse) {
                // The failure is only logged; there is no retry, and the stored event stays set
                // without a source.
                LogUtils.println("responseCode" + responseCode);
            }
        });
    }

    static void setM3u8UrlPattern(HlsEventPlayer player, String m3u8UrlPattern) {
        player.m3u8UrlPattern = m3u8UrlPattern;
    }

    static void loadM3u8UrlForPlayer(HlsEventPlayer player) {
        player.loadM3u8Url();
    }

    @Override
    public void pause() {
        if (player == null) {
            return;
        }
        player.pause();
    }

    @Override
    public void play() {
        if (player == null) {
            return;
        }
        player.play();
    }

    /**
     * There is no null check here, unlike the other controls. The cast truncates, e.g. 2.5 s
     * becomes 2500 ms and 1.0009 s becomes 1000 ms.
     */
    @Override
    public void seekTo(double time) {
        // seconds to milliseconds
        player.seekTo((long) (time * 1000L));
    }

    @Override
    public void setListener(EventPlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public void startTimeObserver() {
    }

    @Override
    public void stopTimeObserver() {
    }

    /**
     * The duration comes from the event's metadata, not from the loaded media, so it is available
     * before playback starts.
     */
    @Override
    public double totalDuration() {
        if (event == null) {
            return 0;
        }
        return event.getDuration();
    }
}
