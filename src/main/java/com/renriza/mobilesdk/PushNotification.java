/*
 * Mutable holder for four strings of a push message: a device alias, an event id, a message type
 * and a payload, with plain getters and setters that accept any value, null included.
 */
package com.renriza.mobilesdk;

public class PushNotification {
  private String deviceAlias;
  private String eventId;
  private String messageType;
  private String tendGcmPayload;

  public String getDeviceAlias() {
    return deviceAlias;
  }

  public void setDeviceAlias(String deviceAlias) {
    this.deviceAlias = deviceAlias;
  }

  public String getEventId() {
    return eventId;
  }

  public void setEventId(String eventId) {
    this.eventId = eventId;
  }

  public String getMessageType() {
    return messageType;
  }

  public void setMessageType(String messageType) {
    this.messageType = messageType;
  }

  public String getTendGcmPayload() {
    return tendGcmPayload;
  }

  public void setTendGcmPayload(String tendGcmPayload) {
    this.tendGcmPayload = tendGcmPayload;
  }
}
