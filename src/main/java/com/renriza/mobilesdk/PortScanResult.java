/*
 * Describes one scanned port: its number, whether it was open, its category and a description text
 * fixed from that category when the object is built.
 */
package com.renriza.mobilesdk;

public class PortScanResult {
  public enum Category {
    UNKNOWN,
    WEB,
    CAMERA_LOG,
    AUDIO_AES,
    VIDEO_AES,
    DEBUG,
    COMMAND_TLS,
    AUDIO_TLS,
    VIDEO_TLS,
    COMMAND_TLS_ALT;

    /**
     * Maps each category to a fixed text; UNKNOWN has no case and falls out of the switch to
     * "Unknown".
     */
    public String description() {
      switch (this) {
        case WEB:
          return "TLS server REST API and web content";
        case CAMERA_LOG:
          return "Used by dashboard to fetch camera log";
        case AUDIO_AES:
          return "AES audio channel. Used by camera to server";
        case VIDEO_AES:
          return "AES video channel. Used by camera to server";
        case DEBUG:
          return "iPerf instance used to measure camera connection speed";
        case COMMAND_TLS:
          return "TLS command channel. Used by apps and camera login";
        case VIDEO_TLS:
          return "TLS video channel. Used by apps and camera login";
        case AUDIO_TLS:
          return "TLS audio channel. Used by apps and camera login";
        case COMMAND_TLS_ALT:
          return "TLS command channel alternative port. Used by apps and cameras login";
      }
      return "Unknown";
    }
  }

  Category category;
  String descr;
  boolean isOpen;
  int portNumber;

  PortScanResult(int portNum, Category cat, boolean wasOpen) {
   portNumber = portNum;
   category = cat;
   // The description is copied once here, so cat must be non-null and descr() returns this copy
   // without re-running the switch.
   descr = cat.description();
   isOpen = wasOpen;
  }

  public Category category() {
    return category;
  }

  public String descr() {
    return descr;
  }

  public boolean isOpen() {
    return isOpen;
  }

  public int portNumber() {
    return portNumber;
  }

}
