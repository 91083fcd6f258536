/*
 * Holds an invitation for an email address to access a device, carrying a note and role ids in
 * both single and list form, all mapped to JSON by Gson. The status is stored as a raw string and
 * interpreted on each read. getStatus parses it in short or long form and turns ACTIVE into
 * INACTIVE when expirationDttm has passed. It then overwrites the field with the normalized short
 * code, so reading the status can change what is later serialized. setExpirationDttm relies on
 * that same check when a past date is supplied.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class UserInvitation {
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("deviceId")
    private String deviceId;
    @Expose
    @SerializedName("emailAddress")
    private String emailAddress;
    @Expose
    @SerializedName("expirationDttm")
    private Date expirationDttm;
    @Expose
    @SerializedName("note")
    private String note;
    @Expose
    @SerializedName("roleId")
    private String roleId;
    /**
     * Kept alongside roleId. The two are independent fields, and neither setter updates the other.
     */
    @Expose
    @SerializedName("roleIdList")
    private List<String> roleIdList;
    /**
     * Raw status text as received, in short or long form. Always read it through getStatus rather
     * than directly.
     */
    @Expose
    @SerializedName("status")
    private String status;

    public String getDeviceId() {
        return deviceId;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public Date getExpirationDttm() {
        return expirationDttm;
    }

    public String getId() {
        return id;
    }

    public String getNote() {
        return note;
    }

    public String getRoleId() {
        return roleId;
    }

    public List<String> getRoleIdList() {
        // Returns the stored list itself, so changes made by the caller affect this invitation.
        return roleIdList;
    }

    /**
     * Reading mutates state: the effective status is computed and its code is stored back. For
     * example, raw "Inactive" becomes INACTIVE and "I". Raw "A" with an expiration an hour ago
     * becomes INACTIVE and "I". "Accepted" remains ACCEPTED whatever the date is.
     */
    public Status getStatus() {
        //ensure correct status is returned
        Status returnStatus = Status.fromString(status);

        if (expirationDttm != null) {
            Date date = new Date();
            // The downgrade applies only to ACTIVE, so ACCEPTED and INACTIVE pass through
            // unchanged.
            if (expirationDttm.before(date) && returnStatus == Status.ACTIVE) {
                //Set the status to Inactive.
                returnStatus = Status.INACTIVE;
            }
        }

        //ensure that the status is the correct String value.
        status = returnStatus.getValue();
        return returnStatus;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setExpirationDttm(Date expirationDttm) {
        // Assigned first so that the getStatus call below compares against this new date.
        this.expirationDttm = expirationDttm;

        Date date = new Date();
        // A null date or one still in the future never changes the status.
        if (expirationDttm != null && expirationDttm.before(date)) {
            if (getStatus() == Status.ACTIVE) {
                //Set the status to Inactive.
                setStatus(Status.INACTIVE);
            }
        }
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleIdList(List<String> roleIdList) {
        this.roleIdList = roleIdList;
    }

    /**
     * Stores only the short code of the enum. A null argument throws NullPointerException.
     */
    public void setStatus(Status status) {
        this.status = status.getValue();
    }

    /**
     * Effective invitation states. The serialized names equal the codes from getValue.
     */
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

            // Normalizes the constructor argument. "Active" becomes "A", "Inactive" becomes "I",
            // and null or any unrecognized text becomes "I".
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
         * The match is exact and case-sensitive. "A" and "Active" give ACTIVE, "I" and "Inactive"
         * give INACTIVE, "Accepted" gives ACCEPTED, and null or anything else gives INACTIVE.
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

        /**
         * Returns one of "A", "I" or "Accepted", which is the form written back into the status
         * field.
         */
        public String getValue() {
            return stringValue;
        }
    }
}
