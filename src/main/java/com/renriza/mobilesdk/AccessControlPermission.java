/*
 * Describes one permission inside a role as read from server JSON by Gson, and holds the string
 * ids of the known permissions. The status is kept as the raw JSON string and turned into the
 * Status enum on each getStatus call, so values the enum does not know still load without error.
 * AccessControlManager uses the ids and statuses to build the permission list for a set of roles.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AccessControlPermission {

    /**
     * Permission ids are compared against getId when permissions are resolved, and the owner
     * shortcut in AccessControlManager lists these constants directly.
     */
    public static final String PERMISSION_LIVE_VIDEO = "liveVideo";
    public static final String PERMISSION_LIVE_AUDIO = "liveAudio";
    public static final String PERMISSION_SETTINGS_CAM = "settingsCam";
    public static final String PERMISSION_SETTINGS_MIC = "settingsMic";
    public static final String PERMISSION_SETTINGS_SPK = "settingsSpk";
    public static final String PERMISSION_SETTINGS_NOTIFICATION = "settingsNotification";
    public static final String PERMISSION_SETTINGS_MOTION_DETECTION = "settingsMotionDetection";
    public static final String PERMISSION_SETTINGS_GENERAL = "settingsGeneral";
    public static final String PERMISSION_FIRMWARE_UPDATE = "firmwareUpdate";
    public static final String PERMISSION_ACCESS_CONTROL = "accessControl";
    public static final String PERMISSION_PREMIUM_SERVICE = "premiumService";
    public static final String PERMISSION_OWNER_FACE_LIBRARY_VIEW = "ownerFaceLibraryView";
    public static final String PERMISSION_OWNER_FACE_LIBRARY_MODIFY = "ownerFaceLibraryModify";
    public static final String PERMISSION_CAMERA_CONTROL_PTZ = "cameraControlPtz";
    public static final String PERMISSION_GENERATE_HIGHLIGHT_VIDEOS = "generateHighlightVideos";
    public static final String PERMISSION_EVENTS_FAVORITE = "eventsFavorite";
    public static final String PERMISSION_EVENTS_DELETE = "eventsDelete";
    public static final String PERMISSION_EVENTS_VIEWED = "eventsViewed";
    public static final String PERMISSION_EVENTS_LIST = "eventsList";
    public static final String PERMISSION_EVENTS_PLAYBACK = "eventsPlayback";
    public static final String PERMISSION_DVR_VIDEO = "dvrVideo";
    public static final String PERMISSION_DVR_AUDIO = "dvrAudio";
    public static final String PERMISSION_REBOOT = "reboot";

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("descr")
    @Expose
    private String descr;
    /**
     * Holding a plain String rather than a Status lets getStatus accept spellings such as "Active"
     * as well as "A".
     */
    @SerializedName("status")
    @Expose
    private String status;

    public Status getStatus() {
        return Status.parse(this.status);
    }

    public String getDescr() {
        return descr;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public enum Status {
        /**
         * The SerializedName values let Gson read and write these constants as the codes "A" and
         * "I".
         */
        @SerializedName("A")
        ACTIVE("A"), @SerializedName("I")
        INACTIVE("I");

        private final String stringValue;

        /**
         * Normalizes the code: "Active" becomes A, "Inactive" becomes I, and anything else or null
         * falls back to I. With the two constants declared here, the stored value is simply their
         * own code.
         */
        Status(String v) {
            if (v != null) {
                if (v.equals("Active")) {
                    v = "A";
                } else if (v.equals("Inactive")) {
                    v = "I";
                }

                if ("A".equals(v) || "I".equals(v)) {
                    stringValue = v;
                } else {
                    stringValue = "I";
                }
            } else {
                stringValue = "I";
            }
        }

        static Status parse(String v) {
            return statusForStringValue(v);
        }

        /**
         * Accepts both the short and long spellings. Null, empty or unknown text, such as "X",
         * gives INACTIVE, so an unreadable status counts as inactive.
         */
        private static Status statusForStringValue(String s) {
            if (s == null) {
                return INACTIVE;
            }

            switch (s) {
                case "I":
                case "Inactive":
                    return INACTIVE;
                case "A":
                case "Active":
                    return ACTIVE;
            }

            return INACTIVE;
        }

        /**
         * Returns the one-letter code, "A" or "I".
         */
        public String getValue() {
            return stringValue;
        }
    }


}
