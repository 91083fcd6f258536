/*
 * Width and height pair with optional id and description, mapped by Gson. Equality compares width
 * and height only, and toString gives "WxH", e.g. "1280x720".
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Resolution implements Cloneable {

  @SerializedName("id")
  @Expose
  String id;

  @SerializedName("descr")
  @Expose
  String descr;

  @SerializedName("w")
  @Expose
  Integer w = 0;

  @SerializedName("h")
  @Expose
  Integer h = 0;

  Resolution(int w, int h) {
    this.w = w;
    this.h = h;
  }

  // Parses a "WIDTHxHEIGHT" string
  Resolution(String resColon) {
    // Splits on lowercase "x": "1280x720" sets 1280 and 720; null or a wrong part count leaves
    // 0x0, and a failed parse keeps what was set, so "1280xabc" gives 1280x0.
    if (resColon == null)
      return;

    try {
      String[] resArray = resColon.split("x");
      if ((resArray == null) || (resArray.length != 2))
        return;

      this.w = Integer.parseInt(resArray[0]);
      this.h = Integer.parseInt(resArray[1]);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  Resolution(String id, String descr, int w, int h) {
    this.id = id;
    this.descr = descr;
    this.w = w;
    this.h = h;
  }


  @Override
  protected Resolution clone() {
    // Shallow copy; the fields are Strings and Integers, which are immutable.
    try {
      return (Resolution) super.clone();
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
    }
    return null;
  }

  @Override
  public boolean equals(Object other) {
    if ((other == null) || !(other instanceof Resolution))
      return false;
    return (w == ((Resolution) other).getWidth()) && (h == ((Resolution) other).getHeight());
  }

  public String getDescription() { return descr; }

  public int getHeight() {
    // A null field, as Gson can set from JSON, reads as 0.
    if (h == null)
      return 0;
    return h;
  }

  public String getId() { return id; }

  public int getWidth() {
    if (w == null)
      return 0;
    return w;
  }

  void setHeight(int h) { this.h = h; }

  void setId(String id) { this.id = id; }

  void setWidth(int w) { this.w = w; }

  @Override
  public String toString() {
    return w +"x"+ h;
  }
}
