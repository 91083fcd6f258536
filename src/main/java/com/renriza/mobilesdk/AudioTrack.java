/*
 * Gson-mapped description of a playable audio item: its id, name, noise or music type, location
 * fields, length and whether it is local. Within this package the simple name AudioTrack means
 * this class, which is why AudioPlayer names the platform class in full.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AudioTrack {
    /**
     * The JSON strings are lowercase "noise" and "music", mapped through SerializedName rather
     * than the constant names.
     */
    public enum Type {
        @SerializedName("noise") NOISE("noise"),
        @SerializedName("music") MUSIC("music");

        private final String type;
        Type(String val) {
            this.type = val;
        }

        public String getValue() {
            return type;
        }
    }

    @Expose
    @SerializedName("id")
    private String id;
    public String getId() {
        return id;
    }

    @Expose
    @SerializedName("name")
    private String name;
    public String getName() {
        return name;
    }

    @Expose
    @SerializedName("type")
    private Type type;
    public Type getType() {
        return type;
    }

    @Expose
    @SerializedName("descr")
    private String descr;
    public String getDescription() { return descr; }

    @Expose
    @SerializedName("folder")
    private String folder;
    public String getFolder() {
        return folder;
    }

    @Expose
    @SerializedName("category")
    private String category;
    public String getCategory() {
        return category;
    }

    @Expose
    @SerializedName("lengthSec")
    private int lengthSec = 0;
    public int getLengthSec() {
        return lengthSec;
    }

    @Expose
    @SerializedName("isLocal")
    private Boolean isLocal;
    public Boolean getIsLocal() {
        return isLocal;
    }

}
