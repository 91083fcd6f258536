package com.renriza.mobilesdk;

import com.google.gson.annotations.a;
import com.google.gson.annotations.c;

public enum DeviceAccessType {
    /**
     * Each constant's string value equals its lowercase name and its annotation argument.
     */
    @a
    @c("live") LIVE("live"),
    @a
    @c("event") EVENT("event"),
    @a
    @c("manage") MANAGE("manage"),
    @a
    @c("admin")
    ADMIN("admin");

    private final String value;

    DeviceAccessType(String v) {
        value = v;
    }

    public String getValue() {
        return value;
    }
}
