package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Contains the current firmware version of a device and the firmware upgrade available
 * for it, if any.
 */

public class FirmwareInfo {
  @Expose
  @SerializedName("currentVersion")
  private String currentVersion;

  /**
   * Not annotated for JSON; set through setDeviceId or merge.
   */
  private String deviceId;

  @Expose
  @SerializedName("upgradeAvailable")
  private FirmwareUpgradeAvailable upgradeAvailable;

  /**
   * Method that returns the current firmware version.
   *
   * @return A String containing your version number
   */
  public String getCurrentVersion() {
    return currentVersion;
  }

  String getDeviceId() {
    return deviceId;
  }

  /**
   * Lazily creates an empty upgrade so callers can set its fields.
   */
  FirmwareUpgradeAvailable getOrInitUpgradeAvailable() {
    if (this.upgradeAvailable == null) {
      this.upgradeAvailable = new FirmwareUpgradeAvailable();
    }

    return this.upgradeAvailable;
  }

  /**
   * Method that returns an object with information about the available firmware upgrade.
   *
   * @return An object containing upgrade-specific information, or null if none is set
   */
  public FirmwareUpgradeAvailable getUpgradeAvailable() {
    return upgradeAvailable;
  }

  /**
   * Copies from the argument when this has no device ID or the same one. A null currentVersion is
   * copied too.
   */
  void merge(FirmwareInfo firmwareInfo) {
    // Note: we cannot merge firmware info across devices
    if (this.deviceId != null && !this.deviceId.equals(firmwareInfo.deviceId)) {
      return;
    }

    this.deviceId = firmwareInfo.deviceId;
    this.currentVersion = firmwareInfo.currentVersion;

    FirmwareUpgradeAvailable myUpgrade = this.upgradeAvailable;
    FirmwareUpgradeAvailable newUpgrade = firmwareInfo.upgradeAvailable;

    // If both objects have an upgrade, it is merged in place and keeps its identity. Otherwise the
    // incoming value replaces it, so a missing incoming upgrade clears this one.
    if (myUpgrade != null) {
      if (newUpgrade != null) {
        myUpgrade.merge(newUpgrade);
        return;
      } else {
        newUpgrade = null;
      }
    }
    this.upgradeAvailable = newUpgrade;
  }

  void setCurrentVersion(String currentVersion) {
    this.currentVersion = currentVersion;
  }

  void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }

  void setUpgradeAvailable(FirmwareUpgradeAvailable upgradeAvailable) {
    this.upgradeAvailable = upgradeAvailable;
  }
}
