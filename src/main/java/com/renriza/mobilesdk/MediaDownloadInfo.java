/*
 * Holds media download metadata read from JSON through Gson annotations: a content type, a URL
 * pattern, width, height and a CDN-redirect flag. The boxed fields stay null when the JSON omits
 * them, and the getters turn that into 0 or false. A nested holder keeps shared key and token
 * strings.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MediaDownloadInfo {

    @Expose
    @SerializedName("contentType")
    private String contentType;

    @Expose
    @SerializedName("h")
    private Integer h;

    @Expose
    @SerializedName("isCdnRedirect")
    private Boolean isCdnRedirect;

    @Expose
    @SerializedName("urlPattern")
    private String urlPattern;

    @Expose
    @SerializedName("w")
    private Integer w;

    public MediaDownloadInfo() {}

    public String getContentType() {
        return contentType;
    }

    /**
     * An absent height is reported as 0, so callers cannot tell a missing value from a real zero.
     */
    public int getH() {
        int h2 = 0;
        if (h != null) {
            h2 = h;
        }
        return h2;
    }

    /**
     * A missing flag counts as no redirect.
     */
    public boolean getIsCdnRedirect() {
        if (isCdnRedirect == null) {
            return false;
        }
        return isCdnRedirect;
    }

    public String getUrlPattern() {
        return urlPattern;
    }

    public int getW() {
        int w2 = 0;
        if (w != null) {
            w2 = w;
        }
        return w2;
    }

    /**
     * These fields are static but not final, so any code in the package can reassign them.
     */
    static class Constants {

        static String DOWNLOAD_KEY = "download";
        static String EVENT_ID_TOKEN = "{eventId}";
        static String THUMBNAIL_KEY = "thumbnail";
        static String VIDEO_CDN_KEY = "videoCdn";
        static String VIDEO_M3U8_KEY = "video.m3u8";
    }
}
