/*
 * Maps a rule listing of a count, an href and Schedule items. The href and items start empty, so
 * getItems gives a zero-length array rather than null when "items" is absent.
 */
package com.veldetro.network.framework.model.ruleservice;

public final class RuleListResponse {

    @com.google.gson.annotations.SerializedName("count")
    private int count;

    @com.google.gson.annotations.SerializedName("href")
    private String href;

    @com.google.gson.annotations.SerializedName("items")
    private Schedule[] items;

    public RuleListResponse() {
        href = "";
        items = new Schedule[0];
    }

    public final Schedule[] getItems() {
        return items;
    }
}
