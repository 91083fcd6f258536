/*
 * Describes one role from the server's role list: its id, display text, a string sort key, a
 * status and the permissions it carries. AccessControl reads a list of these with Gson and sorts
 * them by getSort. AccessControlManager looks roles up by id and gathers their active permissions.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AccessControlRole {
    /**
     * Known role ids. AccessControlManager ranks the last four from live (1) up to admin (4), and
     * gives noAccess, like any unknown id, rank 0.
     */
    public static final String ROLE_NO_ACCESS = "noAccess";
    public static final String ROLE_LIVE = "live";
    public static final String ROLE_LIVE_AND_EVENT = "liveAndEvent";
    public static final String ROLE_MANAGE = "manage";
    public static final String ROLE_ADMIN = "admin";
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("descr")
    @Expose
    private String descr;
    @SerializedName("permissions")
    @Expose
    private List<AccessControlPermission> permissions;
    /**
     * Compared as a string when the role list is sorted, so "2" sorts after "10".
     */
    @SerializedName("sort")
    @Expose
    private String sort;
    @SerializedName("status")
    @Expose
    private String status;

    /**
     * Roles built here have no permissions, sort key or status, so getPermissions returns null and
     * getStatus reports INACTIVE.
     */
    public AccessControlRole(String id, String name, String description) {
        this.id = id;
        this.name = name;
        this.descr = description;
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

    public List<AccessControlPermission> getPermissions() {
        return permissions;
    }

    public String getSort() {
        return sort;
    }

    public Status getStatus() {
        return Status.parse(this.status);
    }

    public enum Status {
        @SerializedName("A")
        ACTIVE("A"), @SerializedName("I")
        INACTIVE("I");

        private final String stringValue;

        /**
         * Maps "Active" and "Inactive" to their codes and any other value to I; here it only ever
         * receives "A" or "I".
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
         * Null or unrecognized text counts as INACTIVE; only "A" and "Active" give ACTIVE.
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
