/*
 * Public, singleton entry point for highlight features. Each public request method takes a fresh
 * key from the inherited generateKey and hands the key and listener to its one Highlights
 * instance, which does the HTTP work. The manager also keeps the most recent background-music
 * list, which Highlights writes after a successful retrieval and callers read through
 * getBackgroundMusicList.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HighlightsManager extends RequestTracker {

    public interface HighlightGenerationListener extends RestApiResponseListener {
        void onHighlightGenerationSucceeded(HighlightStatus status);
        void onHighlightGenerationFailed(int responseCode, ErrorResponse errorResponse);
    }

    public interface BackgroundMusicListener extends RestApiResponseListener {
        void onBackgroundMusicRetrievalSucceeded();
        void onBackgroundMusicRetrievalFailed(int responseCode, ErrorResponse errorResponse);
    }

    public interface HighlightStatusListener extends RestApiResponseListener {
        void onHighlightStatusRetrievalSucceeded(HighlightStatus status);
        void onHighlightStatusRetrievalFailed(int responseCode, ErrorResponse errorResponse);
    }

    /**
     * Gson maps the server's status strings to these constants through the SerializedName values,
     * which match the constant names.
     */
    public enum HighlightStatus {
        @Expose @SerializedName(value = "NOT_RUNNING") NOT_RUNNING,
        @Expose @SerializedName(value = "ALREADY_RUNNING") ALREADY_RUNNING,
        @Expose @SerializedName(value = "STARTED")STARTED,
        @Expose @SerializedName(value = "NOT_ENABLED")NOT_ENABLED,
        ;
    }

    /**
     * Null until the first successful retrieval; each later success replaces it.
     */
    private BackgroundMusicList backgroundMusicList;

    private Highlights highlights = new Highlights();
    /**
     * Created eagerly when the class is loaded; the private constructor makes this the only
     * instance.
     */
    private static HighlightsManager highlightsManager = new HighlightsManager();

    private HighlightsManager() {}

    public static HighlightsManager getInstance() {
        return highlightsManager;
    }

    void setBackgroundMusicList(BackgroundMusicList backgroundMusicList) {
        this.backgroundMusicList = backgroundMusicList;
    }

    /**
     * The listener gets onHighlightGenerationSucceeded with the returned status, or
     * onHighlightGenerationFailed with the code and parsed error.
     */
    public void generateHighlights(Highlight highlight, HighlightGenerationListener listener) {
        String requestKey = generateKey();
        highlights.generateHighlights(requestKey, highlight, listener);
    }

    /**
     * Returns null before any successful retrieval, so null means "not yet fetched" rather than
     * "no music".
     */
    public List<BackgroundMusic> getBackgroundMusicList() {
        if (backgroundMusicList == null) {
            return null;
        }
        else {
            return backgroundMusicList.getBackgroundMusicList();
        }
    }

    /**
     * On success the result is cached here first and the listener is then told with no arguments;
     * callers read the list back through getBackgroundMusicList.
     */
    public void retrieveBackgroundMusic(BackgroundMusicListener listener) {
        String requestKey = generateKey();
        highlights.retrieveBackgroundMusic(requestKey, listener);
    }

    public void retrieveStatus(HighlightStatusListener listener) {
        String requestKey = generateKey();
        highlights.retrieveStatus(requestKey, listener);
    }
}
