/*
 * Gson-mapped count of events for one dttm value and device, with the first and last event ids in
 * that group.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class EventsDateInfo {

  @Expose
  @SerializedName("count")
  Integer count;

  @Expose
  @SerializedName("dttm")
  String dttm;

  @Expose
  @SerializedName("firstEventId")
  String firstEventId;

  @Expose
  @SerializedName("lastEventId")
  String lastEventId;
  
  @Expose
  @SerializedName("deviceId")
  String deviceId;

  /**
   * A missing count reads as 0.
   */
  public int getCount() {
    return count == null ? 0 : count;
  }

  /**
   * Parses dttm with ISO8601DateFormat on every call; nothing is cached.
   */
  public Date getDate() {
    return ISO8601DateFormat.parse(dttm);
  }

  public String getDeviceId() {
    return deviceId;
  }

  public String getFirstEventId() {
    return firstEventId;
  }

  public String getLastEventId() {
    return lastEventId;
  }

}
