/*
 * Gson model of one motion event: an id, a time from the "dttm" key, duration, source id, type and
 * name, video, download and thumbnail URIs, a share-code URI, and nested media and values objects.
 * Only the id and download URI can be read from outside. The nested classes declare no fields, so
 * media and values carry no data.
 */
package com.veldetro.myq.features.motion_events;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class MotionEvent2 {
    @Expose @SerializedName("id")
    private String id;
    @Expose @SerializedName("dttm")
    private String timestamp;
    @Expose @SerializedName("duration")
    private String duration;
    @Expose @SerializedName("srcId")
    private String sourceId;
    @Expose @SerializedName("srcType")
    private String sourceType;
    @Expose @SerializedName("srcName")
    private String sourceName;
    @Expose @SerializedName("videoUri")
    private String videoUri;
    @Expose @SerializedName("downloadUri")
    private String downloadUri;
    @Expose @SerializedName("thumbUri")
    private String thumbUri;
    @Expose @SerializedName("media")
    private MotionMedia media;
    @Expose @SerializedName("values")
    private MotionValues values;
    @Expose @SerializedName("addShareCodeUri")
    private String addShareCodeUri;


    public final String getDownloadUri() {
        return this.downloadUri;
    }

    public final String getId() {
        return this.id;
    }

    public final class MotionMedia {

    }

    public final class MotionValues {

    }
}
