/*
 * Models one recorded event as read from JSON by Gson: identity, time, type, status, source,
 * flags, free-form tags, measured values and media descriptors. The nested enums map server
 * strings to constants, and the inner classes Values, Media and EventMediaObject hold the nested
 * objects. merge() updates an existing instance in place from a newer copy with the same id,
 * cascading into Values and Media, which in turn cascade into each EventMediaObject, so references
 * held elsewhere keep seeing current data. compareTo() orders events newest first, parsing dttm on
 * each comparison.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.HashMap;

public class Event implements Comparable<Event> {

    public static final String TAG = EventsEngineViewModel.class.getSimpleName();
    @Expose
    @SerializedName("deviceAlias")
    private String deviceAlias;
    /**
     * Start time kept as the raw string; getStartTime parses it through ISO8601DateFormat on every
     * call, and setStartTime writes it back unparsed.
     */
    @Expose
    @SerializedName("dttm")
    private String dttm;
    @Expose
    @SerializedName("duration")
    private Integer duration;
    @Expose
    @SerializedName("eventLife")
    private Integer eventLife;
    @Expose
    @SerializedName("favorite")
    private Boolean favorite;
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("location")
    private String location;
    @Expose
    @SerializedName("media")
    private Media media;
    @Expose
    @SerializedName("shareCode")
    private String shareCode;
    @Expose
    @SerializedName("sharedPublic")
    private Boolean sharedPublic;
    @Expose
    @SerializedName("srcId")
    private String srcId;
    /**
     * Read from the lower-case names declared in SourceType.
     */
    @Expose
    @SerializedName("srcType")
    private SourceType srcType;
    @Expose
    @SerializedName("status")
    private Status status;
    /**
     * Arbitrary key-value pairs; merge and setTags replace the whole map rather than merging keys.
     */
    @Expose
    @SerializedName("tags")
    private HashMap<String, Object> tags;
    @Expose
    @SerializedName("type")
    private Type type;
    /**
     * Nested values; initValues can install an empty instance when the server sent none.
     */
    @Expose
    @SerializedName("values")
    private Values values;
    @Expose
    @SerializedName("viewed")
    private Boolean viewed;

    public Event() {
    }

    /**
     * Creates an event carrying only an id, with every other field left null; getters that unbox,
     * such as getDuration, throw until those fields are filled.
     */
    public Event(String id) {
        this.id = id;
    }

    /**
     * Each constant's getValue string equals its JSON name, which differs from the constant name
     * in several cases: MOTION_DATA_ONLY is "MOTION_DATAONLY" and LOG is "LOG_ENTRY". Gson reads a
     * type string not listed here as null.
     */
    public enum Type {
        @SerializedName("VIDEO") VIDEO("VIDEO"),
        @SerializedName("MOTION_MP4") MOTION_MP4("MOTION_MP4"),
        @SerializedName("MOTION_FMP4") MOTION_FMP4("MOTION_FMP4"),
        @SerializedName("MOTION_MJPEG") MOTION_MJPEG("MOTION_MJPEG"),
        @SerializedName("IMAGE_SET") IMAGE_SET("IMAGE_SET"),
        @SerializedName("IMAGE") IMAGE("IMAGE"),
        @SerializedName("MOTION_DATAONLY") MOTION_DATA_ONLY("MOTION_DATAONLY"),
        @SerializedName("DOORBELL") DOORBELL("DOORBELL"),
        @SerializedName("AUDIO_DATAONLY") AUDIO_DATA_ONLY("AUDIO_DATAONLY"),
        @SerializedName("LOG_ENTRY") LOG("LOG_ENTRY"),
        @SerializedName("HIGHLIGHT_VIDEO") HIGHLIGHT("HIGHLIGHT_VIDEO"),
        /**
         * The JSON name of this constant is lower case, so only the exact string "blank" matches.
         */
        @SerializedName("blank") BLANK("blank"),
        @SerializedName("CAM_LOW_BATT") CAM_LOW_BATTERY("CAM_LOW_BATT"),
        @SerializedName("CAM_SHUTDOWN") CAM_SHUTDOWN("CAM_SHUTDOWN"),
        @SerializedName("CAM_BACK_ONLINE") CAM_ONLINE("CAM_BACK_ONLINE"),
        @SerializedName("AUDIO_TRIG_VID") AUDIO_TRIG_VID("AUDIO_TRIG_VID"),
        @SerializedName("TIMELAPSE_VID") TIMELAPSE_VID("TIMELAPSE_VID"),
        @SerializedName("TIMELAPSE_PIC") TIMELAPSE_PIC("TIMELAPSE_PIC"),
        @SerializedName("USER_VID") USER_VID("USER_VID"),
        @SerializedName("USER_PIC") USER_PIC("USER_PIC"),
        @SerializedName("PERSON_CHECKIN") PERSON_CHECKIN("PERSON_CHECKIN"),
        @SerializedName("SNAPSHOT_PIC") SNAPSHOT_PIC("SNAPSHOT_PIC"),
        @SerializedName("GD_OPEN") GD_OPEN("GD_OPEN"),
        @SerializedName("GD_CLOSE") GD_CLOSE("GD_CLOSE"),
        @SerializedName("G_V_ENTER") G_V_ENTER("G_V_ENTER"),
        @SerializedName("G_V_EXIT") G_V_EXIT("G_V_EXIT"),
        @SerializedName("SENSOR_NEW") SENSOR_NEW("SENSOR_NEW"),
        @SerializedName("SENSOR_CHANGE") SENSOR_CHANGE("SENSOR_CHANGE"),
        @SerializedName("SENSOR_ONLINE") SENSOR_ONLINE("SENSOR_ONLINE"),
        @SerializedName("SENSOR_OFFLINE") SENSOR_OFFLINE("SENSOR_OFFLINE"),
        @SerializedName("CALL_BUTTON") CALL_BUTTON("CALL_BUTTON");

        private final String type;

        Type(String type) {
            this.type = type;
        }

        public String getValue() {
            return type;
        }

    }

    public enum Status {
        @SerializedName("OPEN") OPEN("OPEN"),
        @SerializedName("PREFINALIZING") PREFINALIZING("PREFINALIZING"),
        @SerializedName("PROCESSING") PROCESSING("PROCESSING"),
        @SerializedName("FINALIZING") FINALIZING("FINALIZING"),
        @SerializedName("FINALIZED") FINALIZED("FINALIZED"),
        @SerializedName("ERROR_PROCESSING") ERROR_PROCESSING("ERROR_PROCESSING"),
        @SerializedName("ERROR_FINALIZING") ERROR_FINALIZING("ERROR_FINALIZING"),
        @SerializedName("DELETED") DELETED("DELETED"),
        @SerializedName("HIDDEN") HIDDEN("HIDDEN"),
        /**
         * Has no SerializedName, so Gson matches it only by the constant name UNKNOWN, not by the
         * "unknown" returned from getValue. Other unmatched status strings become null rather than
         * this constant.
         */
        UNKNOWN("unknown");

        private final String status;

        Status(String status) {
            this.status = status;
        }

        public String getValue() {
            return status;
        }
    }

    /**
     * Source names are lower case both on the wire and in getValue; for example, CAM maps to
     * "cam".
     */
    public enum SourceType {
        @SerializedName("cam") CAM("cam"),
        @SerializedName("user") USER("user"),
        @SerializedName("other") OTHER("other");

        private String srcType;

        SourceType(String srcType) {
            this.srcType = srcType;
        }

        public String getValue() {
            return srcType;
        }
    }

    /**
     * Measured or descriptive values attached to an event; as an inner class, each instance is
     * tied to an enclosing Event, which initValues supplies.
     */
    public class Values {
        @Expose
        @SerializedName("cat")
        private String cat;
        @Expose
        @SerializedName("code")
        private String code;
        @Expose
        @SerializedName("objectCount")
        private Integer objectCount;
        @Expose
        @SerializedName("peopleCount")
        private Integer peopleCount;
        @Expose
        @SerializedName("text")
        private String text;
        @Expose
        @SerializedName("unit1")
        private String unit1;
        @Expose
        @SerializedName("unit2")
        private String unit2;
        @Expose
        @SerializedName("val1")
        private String val1;
        @Expose
        @SerializedName("val2")
        private String val2;

        public String getCategory() {
            return cat;
        }

        public String getCode() {
            return code;
        }

        /**
         * Unboxes objectCount, so a missing count throws NullPointerException instead of returning
         * zero; getPeopleCount below behaves the same way.
         */
        public int getObjectCount() {
            return objectCount;
        }

        public int getPeopleCount() {
            return peopleCount;
        }

        public String getText() {
            return text;
        }

        public String getUnit1() {
            return unit1;
        }

        public String getUnit2() {
            return unit2;
        }

        public String getVal1() {
            return val1;
        }

        public String getVal2() {
            return val2;
        }

        /**
         * Copies all nine fields from newValues, nulls included, so a key missing from the newer
         * copy clears the old value.
         */
        void merge(Values newValues) {
            peopleCount = newValues.peopleCount;
            objectCount = newValues.objectCount;
            cat = newValues.cat;
            code = newValues.code;
            val1 = newValues.val1;
            unit1 = newValues.unit1;
            val2 = newValues.val2;
            unit2 = newValues.unit2;
            text = newValues.text;
        }

        public void setCategory(String cat) {
            this.cat = cat;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setUnit1(String unit1) {
            this.unit1 = unit1;
        }

        public void setUnit2(String unit2) {
            this.unit2 = unit2;
        }

        public void setVal1(String val1) {
            this.val1 = val1;
        }

        public void setVal2(String val2) {
            this.val2 = val2;
        }
    }


    /**
     * Holds the media descriptors of an event; frameTimes and thumbFrames have no getters and are
     * set only by Gson and by merge.
     */
    public class Media {
        @Expose
        @SerializedName("download")
        private EventMediaObject download;
        @Expose
        @SerializedName("frameTimes")
        private EventMediaObject frameTimes;
        @Expose
        @SerializedName("imageFrames")
        private EventMediaObject imageFrames;
        @Expose
        @SerializedName("objectTrack")
        private EventMediaObject objectTrack;
        @Expose
        @SerializedName("thumbFrames")
        private EventMediaObject thumbFrames;
        @Expose
        @SerializedName("thumbnail")
        private EventMediaObject thumbnail;
        @Expose
        @SerializedName("video")
        private EventMediaObject video;
        @Expose
        @SerializedName("videoCdn")
        private EventMediaObject videoCdn;
        @Expose
        @SerializedName("videoCdnInfo")
        private EventMediaObject videoCdnInfo;

        public EventMediaObject getDownload() {
            return download;
        }

        public EventMediaObject getImageFrames() {
            return imageFrames;
        }

        public EventMediaObject getObjectTrack() {
            return objectTrack;
        }

        public EventMediaObject getThumbnail() {
            return thumbnail;
        }

        public EventMediaObject getVideo() {
            return video;
        }

        public EventMediaObject getVideoCdn() {
            return videoCdn;
        }

        public EventMediaObject getVideoCdnInfo() {
            return videoCdnInfo;
        }

        /**
         * Reconciles each of the nine descriptors by the same rule. When both sides have one, the
         * existing object is updated in place, so its identity is kept; when the newer side lacks
         * it, the descriptor is cleared; when only the newer side has it, that reference is
         * adopted. For example, an existing video with w 640 and a new one with w 1280 leave the
         * same object holding 1280. newMedia must not be null.
         */
        void merge(Media newMedia) {
            if (frameTimes != null) {
                if (newMedia.frameTimes != null) {
                    frameTimes.merge(newMedia.frameTimes);
                } else {
                    frameTimes = null;
                }
            } else {
                frameTimes = newMedia.frameTimes;
            }

            if (imageFrames != null) {
                if (newMedia.imageFrames != null) {
                    imageFrames.merge(newMedia.imageFrames);
                } else {
                    imageFrames = null;
                }
            } else {
                imageFrames = newMedia.imageFrames;
            }

            if (video != null) {
                if (newMedia.video != null) {
                    video.merge(newMedia.video);
                } else {
                    video = null;
                }
            } else {
                video = newMedia.video;
            }

            if (videoCdn != null) {
                if (newMedia.videoCdn != null) {
                    videoCdn.merge(newMedia.videoCdn);
                } else {
                    videoCdn = null;
                }
            } else {
                videoCdn = newMedia.videoCdn;
            }

            if (videoCdnInfo != null) {
                if (newMedia.videoCdnInfo != null) {
                    videoCdnInfo.merge(newMedia.videoCdnInfo);
                } else {
                    videoCdnInfo = null;
                }
            } else {
                videoCdnInfo = newMedia.videoCdnInfo;
            }

            if (objectTrack != null) {
                if (newMedia.objectTrack != null) {
                    objectTrack.merge(newMedia.objectTrack);
                } else {
                    objectTrack = null;
                }
            } else {
                objectTrack = newMedia.objectTrack;
            }

            if (download != null) {
                if (newMedia.download != null) {
                    download.merge(newMedia.download);
                } else {
                    download = null;
                }
            } else {
                download = newMedia.download;
            }

            if (thumbnail != null) {
                if (newMedia.thumbnail != null) {
                    thumbnail.merge(newMedia.thumbnail);
                } else {
                    thumbnail = null;
                }
            } else {
                thumbnail = newMedia.thumbnail;
            }

            if (thumbFrames != null) {
                if (newMedia.thumbFrames != null) {
                    thumbFrames.merge(newMedia.thumbFrames);
                } else {
                    thumbFrames = null;
                }
            } else {
                thumbFrames = newMedia.thumbFrames;
            }
        }
    }

    /**
     * One media resource: a count, a content type, a URL pattern and a width and height, each of
     * which may be absent.
     */
    public class EventMediaObject {
        @Expose
        @SerializedName("num")
        private Integer num;
        @Expose
        @SerializedName("contentType")
        private String contentType;
        @Expose
        @SerializedName("urlPattern")
        private String urlPattern;
        @Expose
        @SerializedName("w")
        private Integer w;
        @Expose
        @SerializedName("h")
        private Integer h;

        public String getContentType() {
            return contentType;
        }

        public Integer getH() {
            return h;
        }

        public Integer getNum() {
            return num;
        }

        public String getUrlPattern() {
            return urlPattern;
        }

        public Integer getW() {
            return w;
        }

        /**
         * Overwrites all five fields, nulls included, keeping this object's identity for whoever
         * holds it.
         */
        void merge(EventMediaObject newEventMediaObject) {
            num = newEventMediaObject.num;
            contentType = newEventMediaObject.contentType;
            urlPattern = newEventMediaObject.urlPattern;
            w = newEventMediaObject.w;
            h = newEventMediaObject.h;
        }
    }

    /**
     * Reverses the usual argument order so that later start times sort first: an event at 11:00
     * compared with one at 10:00 gives a negative result and comes first. Both events need a
     * parseable dttm, because getStartTime is called on each side.
     */
    @Override
    public int compareTo(Event event) {
        // newest first
        return Long.compare(event.getStartTime().getTime(), this.getStartTime().getTime());
    }

    public String getDeviceAlias() {
        return deviceAlias;
    }

    public String getDttm() {
        return dttm;
    }

    /**
     * Unboxes duration, so it throws NullPointerException when the key was absent; getEventLife,
     * isFavorite and isViewed behave the same way.
     */
    public int getDuration() {
        return duration;
    }

    public int getEventLife() {
        return eventLife;
    }

    public String getID() {
        return id;
    }

    public String getLocation() {
        return location;
    }

    public Media getMedia() {
        return media;
    }

    public String getShareCode() {
        return shareCode;
    }

    public String getSourceId() {
        return srcId;
    }

    public SourceType getSourceType() {
        return srcType;
    }

    public Date getStartTime() {
        return ISO8601DateFormat.parse(dttm);
    }

    public Status getStatus() {
        return status;
    }

    public HashMap<String, Object> getTags() {
        return tags;
    }

    /**
     * A shortcut through getMedia, so it throws NullPointerException when the event has no media
     * object.
     */
    public EventMediaObject getThumbnail() {
        return getMedia().getThumbnail();
    }

    public Type getType() {
        return type;
    }

    public Values getValues() {
        return values;
    }

    /**
     * Replaces any existing values with an empty Values bound to this event, discarding previous
     * counts and text.
     */
    public void initValues() {
        values = new Values();
    }

    public boolean isFavorite() {
        return favorite;
    }

    /**
     * Unlike isFavorite and isViewed, this treats a missing flag as false instead of failing on
     * unboxing.
     */
    public boolean isSharedPublic() {
        if (sharedPublic == null) {
            return false;
        }
        return sharedPublic;
    }

    public boolean isViewed() {
        return viewed;
    }

    /**
     * Updates this event in place from newEvent when both carry the same id; otherwise nothing
     * changes. this.id must be non-null, since equals is called on it. The id, eventLife,
     * location, srcType and sharedPublic fields are not copied, so they keep their current values.
     */
    void merge(Event newEvent) {
        if (!this.id.equals(newEvent.id)) {
            return;
        }

        // Scalar fields are overwritten outright, so a null in the newer copy clears the old
        // value.
        this.dttm = newEvent.dttm;
        this.type = newEvent.type;
        this.status = newEvent.status;
        this.srcId = newEvent.srcId;
        this.deviceAlias = newEvent.deviceAlias;
        this.duration = newEvent.duration;
        this.viewed = newEvent.viewed;
        this.favorite = newEvent.favorite;
        this.shareCode = newEvent.shareCode;

        // Values follow the same rule as Media: merged in place when both exist, cleared when the
        // newer copy has none, and adopted when only the newer copy has one.
        if (this.values != null) {
            if (newEvent.values != null) {
                this.values.merge(newEvent.values);
            } else {
                this.values = null;
            }
        } else {
            this.values = newEvent.values;
        }

        this.tags = newEvent.tags;

        // Media is reconciled per descriptor by Media.merge, so existing EventMediaObject
        // instances survive the update.
        if (this.media != null) {
            if (newEvent.media != null) {
                this.media.merge(newEvent.media);
            } else {
                this.media = null;
            }
        } else {
            this.media = newEvent.media;
        }
    }

    public void setFavorite(Boolean favorite) {
        this.favorite = favorite;
    }

    public void setShareCode(String shareCode) {
        this.shareCode = shareCode;
    }

    /**
     * Takes a primitive, so after this call isSharedPublic reflects the stored value rather than
     * the false given for null.
     */
    public void setSharedPublic(boolean sharedPublic) {
        this.sharedPublic = sharedPublic;
    }

    /**
     * Stores the string without parsing it; parsing happens later in getStartTime and compareTo.
     */
    public void setStartTime(String dttm) {
        this.dttm = dttm;
    }

    void setTags(HashMap<String, Object> tags) {
        this.tags = tags;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public void setViewed(boolean viewed) {
        this.viewed = viewed;
    }
}
