/*
 * Holds one user's access grant to a device, as exchanged with Gson through the exposed,
 * serialized field names. The status is kept as a raw string, and getStatus derives an effective
 * Status from it. An ACTIVE status is reported as INACTIVE once expirationDttm is in the past. The
 * normalized short code is then written back into the field. setExpirationDttm runs the same
 * check, so an already-expired date deactivates an active grant.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class UserAccess {
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("userId")
    private String userId;
    @Expose
    @SerializedName("deviceId")
    private String deviceId;
    @Expose
    @SerializedName("accessType")
    private DeviceAccessType accessType;
    @Expose
    @SerializedName("status")
    private String status;
    /**
     * Gson parses this date, and it is compared against the current clock whenever the status is
     * read.
     */
    @Expose
    @SerializedName("expirationDttm")
    private Date expirationDttm;

    public DeviceAccessType getAccessType() {
        return accessType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public Date getExpirationDttm() {
        return expirationDttm;
    }

    public String getId() {
        return id;
    }

    /**
     * Has a side effect: the stored string is rewritten to the effective code. For example, raw
     * "Active" with an expiration yesterday returns INACTIVE and stores "I". Raw "Active" with no
     * expiration returns ACTIVE and stores "A". An unknown raw value such as "X" returns INACTIVE
     * and stores "I".
     */
    public Status getStatus() {
        //ensure correct status is returned
        Status returnStatus = Status.fromString(status);

        if (expirationDttm != null) {
            Date date = new Date();
            // Only ACTIVE is downgraded. An ACCEPTED grant stays ACCEPTED even after it expires.
            if (expirationDttm.before(date) && returnStatus == Status.ACTIVE) {
                //Set the status to Inactive.
                returnStatus = Status.INACTIVE;
            }
        }

        //ensure that the status is the correct String value.
        status = returnStatus.getValue();
        return returnStatus;
    }

    public String getUserId() {
        return userId;
    }

    public void setAccessType(DeviceAccessType accessType) {
        this.accessType = accessType;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setExpirationDttm(Date expirationDttm) {
        // The field is assigned before getStatus runs, so the expiry check inside getStatus
        // already sees the new date.
        this.expirationDttm = expirationDttm;

        Date date = new Date();
        // A null or future date leaves the status untouched.
        if (expirationDttm != null && expirationDttm.before(date)) {
            if (getStatus() == Status.ACTIVE) {
                //Set the status to Inactive.
                setStatus(Status.INACTIVE);
            }
        }
    }

    /**
     * The status must not be null, because getValue is called on it.
     */
    public void setStatus(Status status) {
        this.status = status.getValue();
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public enum Status {
        @SerializedName("A")
        ACTIVE("A"),

        @SerializedName("I")
        INACTIVE("I"),

        @SerializedName("Accepted")
        ACCEPTED("Accepted");

        private final String stringValue;

        /*
         * initialize private member, accepting long-form values
         */
        private Status(String stringValue) {

            // Long forms "Active" and "Inactive" are mapped to "A" and "I". A null or any other
            // unrecognized value falls back to "I", so getValue only ever returns "A", "I" or
            // "Accepted".
            if (stringValue != null) {
                /*
                 * remap long-form values
                 */
                if (stringValue.equals("Active")) {
                    stringValue = "A";
                } else if (stringValue.equals("Inactive")) {
                    stringValue = "I";
                }

                if ("A".equals(stringValue) ||
                        "I".equals(stringValue) ||
                        "Accepted".equals(stringValue)) {

                    this.stringValue = stringValue;
                } else {
                    this.stringValue = "I";
                }
            } else {
                this.stringValue = "I";
            }
        }

        static Status fromString(String value) {
            return statusForStringValue(value);
        }

        /**
         * Accepts both short and long forms, case-sensitively. For example, "Active" gives ACTIVE,
         * while "active", null or any other string gives INACTIVE.
         */
        private static Status statusForStringValue(String value) {
            if (value == null) {
                return INACTIVE;
            }

            switch (value) {
                case "A":
                case "Active":
                    return ACTIVE;
                case "I":
                case "Inactive":
                    return INACTIVE;
                case "Accepted":
                    return ACCEPTED;
                default:
                    return INACTIVE;
            }

        }

        public String getValue() {
            return stringValue;
        }
    }
}
