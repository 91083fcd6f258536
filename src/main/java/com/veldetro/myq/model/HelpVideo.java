/*
 * Lists help videos, each pairing a YouTube video id with the string resource for its title. Both
 * values are fixed per constant and read through the getters.
 */
package com.veldetro.myq.model;

import com.veldetro.android.liftmaster.myq.R;

/**
 * A help video with its YouTube video id and title resource.
 */

public enum HelpVideo {
    CHUB_INTERNET_ERROR("yMcf2GLU7T4", R.string.need_more_help_video_title),
    WGDO_CONNECT_TO_MYQ_APP("hKzLUDs1cYI", R.string.need_more_help_video_wgdo_myq_app_title),
    WGDO_CONNECT_TO_INTERNET("ExmedgVwpg4", R.string.need_more_help_video_wgdo_internet_title);

    /**
     * Holds only the id, not a full URL, so callers must build any link or player request from it.
     */
    private final String youtubeVideoId;
    private final int titleResId;

    HelpVideo(final String youtubeVideoId, final int titleResId) {
        this.youtubeVideoId = youtubeVideoId;
        this.titleResId = titleResId;
    }

    public final int getTitleResId() {
        return titleResId;
    }

    public final String getYoutubeVideoId() {
        return youtubeVideoId;
    }
}
