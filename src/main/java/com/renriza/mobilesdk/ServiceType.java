/*
 * Lists the service feature types a device or product can have, each tied to its JSON name through
 * SerializedName so Gson can map it; UNDEFINED has no such name. Four package-private helpers
 * return fixed groupings of these types, and getValue returns the wire string stored in each
 * constant.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

public enum ServiceType {
    @Expose UNDEFINED("undefined"),
    @Expose @SerializedName("CAM_FD_CLOUD_FR") CAM_FD_CLOUD_FR("CAM_FD_CLOUD_FR"),
    @Expose @SerializedName("DELIVERY_DVR") DELIVERY_DVR("DELIVERY_DVR"),
    @Expose @SerializedName("DOORBELL_SNAPS_DVR") DOORBELL_SNAPS_DVR("DOORBELL_SNAPS_DVR"),
    @Expose @SerializedName("EVENT_ENCRYPTION") EVENT_ENCRYPTION("EVENT_ENCRYPTION"),
    @Expose @SerializedName("FAVORITES") FAVORITES("FAVORITES"),
    @Expose @SerializedName("FDFR_CLOUD_FD") FDFR_CLOUD_FD("FDFR_CLOUD_FD"),
    @Expose @SerializedName("FDFR_CLOUD_FR") FDFR_CLOUD_FR("FDFR_CLOUD_FR"),
    @Expose @SerializedName("FDFR_FOR_ALL_VID") FDFR_FOR_ALL_VID("FDFR_FOR_ALL_VID"),
    @Expose @SerializedName("GARAGE_ANALYSIS") GARAGE_ANALYSIS("GARAGE_ANALYSIS"),
    @Expose @SerializedName("GARAGE_ANALYSIS_POC1") GARAGE_ANALYSIS_POC1("GARAGE_ANALYSIS_POC1"),
    @Expose @SerializedName("GARAGE_ANALYSIS_POC2") GARAGE_ANALYSIS_POC2("GARAGE_ANALYSIS_POC2"),
    @Expose @SerializedName("GARAGE_ANALYSIS_POC3") GARAGE_ANALYSIS_POC3("GARAGE_ANALYSIS_POC3"),
    @Expose @SerializedName("HIGHLIGHT_VIDEO") HIGHLIGHT_VIDEO("HIGHLIGHT_VIDEO"),
    @Expose @SerializedName("LMO_TRACK") LMO_TRACK("LMO_TRACK"),
    @Expose @SerializedName("PEOPLE_TRACK") PEOPLE_TRACK("PEOPLE_TRACK"),
    @Expose @SerializedName("MOTION_LW_DVR") MOTION_LW_DVR("MOTION_LW_DVR"),
    @Expose @SerializedName("MOTION_WEBHOOK") MOTION_WEBHOOK("MOTION_WEBHOOK"),
    @Expose @SerializedName("NOTIFY_EMAIL") NOTIFY_EMAIL("NOTIFY_EMAIL"),
    @Expose @SerializedName("NOTIFY_SMARTPHONE") NOTIFY_SMARTPHONE("NOTIFY_SMARTPHONE"),
    @Expose @SerializedName("OBJECT_TRACK") OBJECT_TRACK("OBJECT_TRACK"),
    @Expose @SerializedName("PEOPLE_DETECT") PEOPLE_DETECT("PEOPLE_DETECT"),
    @Expose @SerializedName("SNAPSHOT_DVR") SNAPSHOT_DVR("SNAPSHOT_DVR"),
    @Expose @SerializedName("THUMBNAIL_SIZE") THUMBNAIL_SIZE("THUMBNAIL_SIZE"),
    @Expose @SerializedName("TIMELAPSE_VID") TIMELAPSE_VID("TIMELAPSE_VID"),
    @Expose @SerializedName("TIMELAPSE_VID_ANALYZE") TIMELAPSE_VID_ANALYZE("TIMELAPSE_VID_ANALYZE"),
    @Expose @SerializedName("TIMELAPSE_PIC") TIMELAPSE_PIC("TIMELAPSE_PIC"),
    @Expose @SerializedName("TIMELAPSE_PIC_ANALYZE_HR") TIMELAPSE_PIC_ANALYZE_HR("TIMELAPSE_PIC_ANALYZE_HR"),
    @Expose @SerializedName("VIDEO_DVR") VIDEO_DVR("VIDEO_DVR"),
    @Expose @SerializedName("NOTIFY_SMS") NOTIFY_SMS("NOTIFY_SMS"),
    @Expose @SerializedName("AUDIO_LW_DVR")AUDIO_LW_DVR("AUDIO_LW_DVR"),

    /**
     * Unlike the other constants, its JSON name is mixed case and so differs from the constant
     * name.
     */
    @Expose @SerializedName("ProxyMediaUploads") PROXY_MEDIA_UPLOADS("ProxyMediaUploads");

    /**
     * Equals the SerializedName string for each mapped constant; UNDEFINED holds "undefined".
     */
    private final String value;

    ServiceType(String value){
        this.value = value;
    }

    /**
     * Each call returns a new fixed-size list from Arrays.asList, so elements can be replaced but
     * add or remove throws UnsupportedOperationException.
     */
    static List<ServiceType> dvrProductFeatures() {
        return Arrays.asList(VIDEO_DVR,
                SNAPSHOT_DVR,
                DOORBELL_SNAPS_DVR,
                MOTION_LW_DVR);
    }

    /**
     * Each FDFR grouping is built fresh per call, as with the other helpers, so callers do not
     * share one list.
     */
    static List<ServiceType> fdfrProductFeatures() {
        return Arrays.asList(ServiceType.CAM_FD_CLOUD_FR,
                ServiceType.FDFR_CLOUD_FD,
                ServiceType.FDFR_CLOUD_FR,
                ServiceType.FDFR_FOR_ALL_VID);
    }

    /**
     * VIDEO_DVR and SNAPSHOT_DVR also appear in the DVR group, so the groupings overlap and one
     * type can belong to more than one of them.
     */
    static List<ServiceType> freeServiceProductFeatures() {
        return Arrays.asList(VIDEO_DVR,
                SNAPSHOT_DVR,
                PEOPLE_DETECT,
                LMO_TRACK,
                HIGHLIGHT_VIDEO);
    }

    /**
     * Holds the base garage analysis type together with its three numbered variants.
     */
    static List<ServiceType> garageProductFeatures() {
        return Arrays.asList(GARAGE_ANALYSIS,
                GARAGE_ANALYSIS_POC1,
                GARAGE_ANALYSIS_POC2,
                GARAGE_ANALYSIS_POC3);
    }

    /**
     * Package-private accessor for the wire string, e.g. NOTIFY_SMS gives "NOTIFY_SMS" and
     * PROXY_MEDIA_UPLOADS gives "ProxyMediaUploads".
     */
    String getValue(){
        return value;
    }
}
