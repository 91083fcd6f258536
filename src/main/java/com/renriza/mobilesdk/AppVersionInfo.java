/*
 * Gson-mapped description of one app version whose effective support status combines the stored
 * status string with the supportedThrough date. The status field is read by getStatus, which
 * computes the working value and then writes it back into the field, so later serialization
 * carries the computed value rather than the raw one received. Status converts between the wire
 * strings and enum constants.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class AppVersionInfo {
    public enum Status {
        @SerializedName("unknown") UNKNOWN("unknown"),
        @SerializedName("SUPPORTED") SUPPORTED("SUPPORTED"),
        @SerializedName("DEPRECATED") DEPRECATED("DEPRECATED"),
        @SerializedName("UNSUPPORTED") UNSUPPORTED("UNSUPPORTED");

        private final String stringValue;

        /**
         * Any argument other than the three recognised names becomes "unknown"; each constant
         * passes its own name, so UNKNOWN alone ends up with "unknown".
         */
        Status(String value){
            if(value != null) {
                if("SUPPORTED".equals(value) || "DEPRECATED".equals(value) || "UNSUPPORTED".equals(value)) {
                    stringValue = value;
                } else {
                    stringValue = "unknown";
                }
            } else {
                stringValue = "unknown";
            }
        }

        /**
         * Matching is exact and case-sensitive: null, "supported" or any other string yields
         * UNKNOWN.
         */
        public static Status statusForStringValue(String stringValue) {
            if(stringValue == null) {
                return UNKNOWN;
            } else {
                switch (stringValue) {
                    case "UNSUPPORTED":
                        return UNSUPPORTED;
                    case "SUPPORTED":
                        return SUPPORTED;
                    case "DEPRECATED":
                        return DEPRECATED;
                    default:
                        return UNKNOWN;
                }
            }
        }

        public String getValue() {
            return this.stringValue;
        }
    }

    @Expose
    @SerializedName("app")
    private String app;
    public String getApp() {
        return app;
    }

    @Expose
    @SerializedName("appId")
    private String appId;
    public String getAppId() { return appId; }

    @Expose
    @SerializedName("appName")
    private String appName;
    public String getAppName() { return appName; }

    @Expose
    @SerializedName("appStoreId")
    private String appStoreId;
    public String getAppStoreId() { return appStoreId; }

    @Expose
    @SerializedName("longDescr")
    private String longDescr;
    public String getLongDescr() { return longDescr; }

    @Expose
    @SerializedName("minOsVersion")
    private String minOsVersion;
    public String getMinOsVersion() { return minOsVersion; }

    @Expose
    @SerializedName("sdk")
    private String sdk;
    public String getSdk() {
        return sdk;
    }

    @Expose
    @SerializedName("shortDescr")
    private String shortDescr;
    public String getShortDescr() {
        return shortDescr;
    }

    @Expose
    @SerializedName("status")
    private String status;
    /**
     * A past supportedThrough overrides everything with UNSUPPORTED; otherwise a null status
     * counts as SUPPORTED. Example: status "SUPPORTED" with supportedThrough tomorrow gives
     * DEPRECATED, and with yesterday gives UNSUPPORTED.
     */
    public Status getStatus() {
        Status workingStatus;
        if((supportedThrough != null) && supportedThrough.before(new Date())) {
            workingStatus = Status.UNSUPPORTED;
        } else {
            workingStatus = status == null ? Status.SUPPORTED : Status.statusForStringValue(status);
            // Any future end date downgrades SUPPORTED or UNKNOWN to DEPRECATED; an explicit
            // UNSUPPORTED is kept.
            if(workingStatus != Status.UNSUPPORTED && supportedThrough != null) {
                workingStatus = Status.DEPRECATED;
            }
        }

        // This getter mutates state, and an UNKNOWN result stores "unknown", which
        // statusForStringValue maps back to UNKNOWN on the next call.
        status = workingStatus.getValue();
        return workingStatus;
    }

    @Expose
    @SerializedName("supportedThrough")
    private Date supportedThrough;
    public Date getSupportedThrough() { return supportedThrough; }

    @Expose
    @SerializedName("upgradeReasonDescr")
    private String upgradeReasonDescr;
    public String getUpgradeReasonDescr() { return upgradeReasonDescr; }


}
