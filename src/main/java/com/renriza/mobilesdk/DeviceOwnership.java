/*
 * Holds who owns a device and which group it belongs to, read from JSON by Gson. Only the owner
 * alias and username can be changed after parsing, through protected setters usable from this
 * package and from subclasses. Every other field has no setter in this class.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeviceOwnership {

    @Expose
    @SerializedName("groupName")
    private String groupName;
    @Expose
    @SerializedName("groupId")
    private String groupId;
    @Expose
    @SerializedName("ownerDisplayName")
    private String ownerDisplayName;
    @Expose
    @SerializedName("ownerUsername")
    private String ownerUsername;
    @Expose
    @SerializedName("ownerId")
    private String ownerId;
    @Expose
    @SerializedName("ownerAlias")
    private String ownerAlias;
    @Expose
    @SerializedName("shareCount")
    private Integer shareCount;

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getOwnerAlias() {
        return ownerAlias;
    }

    public String getOwnerDisplayName() {
        return ownerDisplayName;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getOwnerUsername() {
        return ownerUsername;
    }

    /**
     * The value is boxed, so it is null rather than 0 when shareCount is absent from the JSON.
     */
    public Integer getShareCount() {
        return shareCount;
    }

    protected void setOwnerAlias(String alias) {
        this.ownerAlias = alias;
    }

    protected void setOwnerUsername(String username) {
        this.ownerUsername = username;
    }

}
