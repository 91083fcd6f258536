/*
 * Gson-mapped page of events: the items array plus a moreAvailable flag that says whether further
 * pages exist. eventItemList stays null when the items field is absent.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EventItems {

    @Expose
    @SerializedName("items")
    private List<Event> eventItemList = null;
    @Expose
    @SerializedName("moreAvailable")
    private boolean moreAvailable;

    public List<Event> getEventItemList() {
        return this.eventItemList;
    }

    public boolean isMoreAvailable() {
        return this.moreAvailable;
    }
}
