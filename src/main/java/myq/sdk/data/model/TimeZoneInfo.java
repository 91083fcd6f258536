/*
 * Carries a time zone's id, display name and an offset as a Serializable value; getDisplayName
 * passes the stored name through SortedMapAdapter.stripDstSuffix.
 */
package myq.sdk.data.model;

import java.io.Serializable;
import java.util.TimeZone;

import myq.sdk.common.misc.adapter.SortedMapAdapter;

public class TimeZoneInfo implements Serializable {
   private String zoneId;
   private String zoneName;
   private int offset;

   public TimeZoneInfo() {
      super();
      zoneId = "";
      zoneName = "";
      offset = 0;
   }

   public TimeZoneInfo(String id, int dstOffset, String name) {
      super();
      zoneId = id;
      offset = dstOffset;
      zoneName = name;
   }

   /**
    * Uses the device zone's id as both id and name and always sets offset 0, whatever the zone's
    * real offset.
    */
   @SuppressWarnings("unused")
   public static TimeZoneInfo getDefault() {
      TimeZone tz = TimeZone.getDefault();
      return new TimeZoneInfo(tz.getID(), 0, tz.getID());
   }

   public String getZoneId() {
      return zoneId;
   }

   public int getOffset() {
      return offset;
   }

   public String getDisplayName() {
      return SortedMapAdapter.stripDstSuffix(zoneName);
   }

   public void setZoneName(String zoneName) {
      this.zoneName = zoneName;
   }



}
