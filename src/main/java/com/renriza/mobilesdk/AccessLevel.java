/*
 * Describes a user's access to one device as read from server JSON: the role, the ownership flags
 * and the grants that give that access. Each grant entry wraps an AccessGrant together with how it
 * was obtained, and getAccessGrantList unwraps the AccessGrant objects. AccessControlManager keeps
 * a list of these levels and filters it by device id.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AccessLevel {
    @SerializedName("deviceId")
    @Expose
    private String deviceId;
    @SerializedName("multipleGrants")
    @Expose
    private Boolean multipleGrants;
    @SerializedName("multipleGroups")
    @Expose
    private Boolean multipleGroups;
    @SerializedName("owner")
    @Expose
    private Boolean owner;
    @SerializedName("roleId")
    @Expose
    private String roleId;
    @SerializedName("userId")
    @Expose
    private String userId;

    @SerializedName("grants")
    @Expose
    List<Grant> grants;

    /**
     * Builds a new list on each call, with one entry per grant in order. A grant without a
     * directGrant adds null, and a missing grants array gives null rather than an empty list.
     */
    public List<AccessGrant> getAccessGrantList() {
        if (grants == null) {
            return null;
        } else {
            List<AccessGrant> accessGrantList = new ArrayList<AccessGrant>();
            for (Grant grant : grants) {
                accessGrantList.add(grant.directGrant);
            }
            return accessGrantList;
        }
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isOwner() {
        // A missing owner flag reads as false.
        return (owner != null && owner);
    }

    static class Grant {
        @SerializedName("directGrant")
        @Expose
        AccessGrant directGrant;

        @SerializedName("method")
        @Expose
        private String method;

        Method getMethod() {
            return Method.parse(method);
        }

        enum Method {
            UNKNOWN("unknown"),
            @SerializedName("direct")
            DIRECT("direct"),
            @SerializedName("myQ")
            MYQ("myQ");

            private final String stringValue;

            /**
             * Keeps only the two known codes and stores "unknown" for any other. The declared
             * constants pass literal strings, so v is never null here.
             */
            Method(String v) {
                if (v.equals("direct") || v.equals("myQ")) {
                    stringValue = v;
                } else {
                    stringValue = "unknown";
                }
            }

            static Method parse(String v) {
                return methodForStringValue(v);
            }

            /**
             * Null or unrecognized text, such as "other", gives UNKNOWN. Comparing against the
             * literal first keeps a null argument from throwing.
             */
            private static Method methodForStringValue(String s) {
                if ("direct".equals(s)) {
                    return DIRECT;

                } else if ("myQ".equals(s)) {
                    return MYQ;

                } else {
                    return UNKNOWN;
                }
            }

            public String getValue() {
                return stringValue;
            }
        }
    }
}
