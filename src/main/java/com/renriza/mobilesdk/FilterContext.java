package com.renriza.mobilesdk;

/**
 * Holds a device ID and an owner alias that limit the scope of REST API calls.
 */
public class FilterContext {

  /**
   * Public and mutable alongside the getters. Values are stored as given, including null.
   */
  public String deviceId;
  public String ownerAlias;

  /**
   * Creates a {@code FilterContext} for the given {@code deviceId} and {@code ownerAlias}.
   * @param deviceId the id of the device
   * @param ownerAlias the alias of the device owner
   */
  public FilterContext(String deviceId, String ownerAlias) {
    this.deviceId = deviceId;
    this.ownerAlias = ownerAlias;
  }

  public String getDeviceId() {
    return deviceId;
  }

  /**
   * @return Owner alias used in filter context
   */
  public String getOwnerAlias() {
    return ownerAlias;
  }
}
