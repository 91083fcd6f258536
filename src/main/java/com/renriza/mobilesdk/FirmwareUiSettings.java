package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * UI settings related to firmware upgrades.
 */

public class FirmwareUiSettings {
  /**
   * Date of the firmware upgrade reminder.
   */
  @Expose
  @SerializedName("impRmdDttm")
  private Date impRmdDttm;

  /**
   * Returns the date of the firmware upgrade reminder.
   *
   * @return a Date of the reminder
   */
  public Date getImpRmdDttm() {
    return this.impRmdDttm;
  }

  /**
   * Sets the date of the firmware upgrade reminder.
   * @param impRmdDttm Date
   */
  public void setImpRmdDttm(Date impRmdDttm) {
    // Keeps the given Date reference, or null, without copying it.
    this.impRmdDttm = impRmdDttm;
  }
}
