/*
 * Represents one grant of a role on a device to a user, as read from server JSON, with an optional
 * expiry. getStatus folds the expiry into the status: an active grant whose expiration time has
 * passed is reported and stored as inactive. AccessControlManager filters these grants by device,
 * user and status, and compares lastModTime to pick the latest one.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class AccessGrant {

    @SerializedName("expirationDttm")
    @Expose
    private Date expirationDttm;
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("lastModTime")
    @Expose
    private String lastModTime;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("username")
    @Expose
    private String username;
    @SerializedName("deviceId")
    @Expose
    private String deviceId;
    @SerializedName("userId")
    @Expose
    private String userId;
    @SerializedName("roleId")
    @Expose
    private String roleId;

    /**
     * A grant built here has no status, so getStatus reports INACTIVE until setStatus is called.
     */
    public AccessGrant(String deviceId, String userId, String roleId) {
        this.deviceId = deviceId;
        this.userId = userId;
        this.roleId = roleId;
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

    public String getLastModTime() {
        return lastModTime;
    }

    public String getRoleId() {
        return roleId;
    }

    public Status getStatus() {
        Status statusEnum = Status.parse(status);
        // Expiry is checked against the current clock on every call, so the same grant can turn
        // inactive between two calls.
        if (expirationDttm != null && expirationDttm.before(new Date()) && statusEnum == Status.ACTIVE) {
            statusEnum = Status.INACTIVE;
        }

        // Writing the result back normalizes the field, turning "Active" into "A", and makes an
        // expired grant stay "I" from then on.
        status = statusEnum.getValue();

        return statusEnum;
    }

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public void setExpirationDttm(Date expirationDttm) {
        this.expirationDttm = expirationDttm;

        // Setting a past expiry on an active grant marks it inactive at once; a future or null
        // expiry leaves the status alone.
        if (expirationDttm != null && expirationDttm.before(new Date()) && getStatus() == Status.ACTIVE) {
            setStatus(Status.INACTIVE);
        }
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setStatus(Status status) {
        this.status = status.getValue();
    }

    public enum Status {
        @SerializedName("A")
        ACTIVE("A"), @SerializedName("I")
        INACTIVE("I");

        private final String stringValue;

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
         * Only "A" or "Active" read as ACTIVE; null or any other text, such as "Expired", reads as
         * INACTIVE.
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

        public String getValue() {
            return stringValue;
        }
    }

}
