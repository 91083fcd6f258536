/*
 * Image orientation modes that Gson reads and writes as the strings "1" to "4", not as the
 * constant names.
 */
package com.veldetro.network.framework.model.tendservices;

import com.google.gson.annotations.SerializedName;

public enum ImageMode {
    @SerializedName("1")
    NORMAL(1),
    @SerializedName("2")
    MIRROR(2),
    @SerializedName("3")
    MIRROR_FLIP(3),
    @SerializedName("4")
    FLIP(4),
    ;

    private int value;

    ImageMode(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    /**
     * Enum constants are shared, so this changes the number for every user of that mode. The Gson
     * string stays fixed by its annotation.
     */
    public final void setValue(int value) {
        this.value = value;
    }
}
