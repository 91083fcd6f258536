/*
 * Gson-mapped preview settings holding a state, a type and a numeric value. The enums serialize as
 * the short strings in their @SerializedName, which getValue also returns, e.g. ACTIVE as "A".
 * @Expose matters only when Gson is configured to honor it.
 */
package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@WholeUpdate
public class PreviewMode implements Cloneable {

  public enum PreviewState {
  @SerializedName("A") ACTIVE("A"), @SerializedName("I") INACTIVE("I");
    private String previewState;
    PreviewState(String state) { this.previewState = state; }
    public String getValue() { return previewState; }
  }

  public enum PreviewType {
    @SerializedName("intensity") INTENSITY("intensity"), @SerializedName("motionSensitivity") MOTIONSENSITIVITY("motionSensitivity");
    private String previewType;
    PreviewType(String type) { this.previewType = type; }
    public String getValue() { return previewType; }
  }

  @SerializedName("previewState")
  @Expose
  private PreviewState previewState;

  @SerializedName("previewValue")
  @Expose
  private Float previewValue;

  @SerializedName("previewType")
  @Expose
  private PreviewType previewType ;

  /**
   * Shallow copy; the fields are enums and an immutable Float, so copies share no mutable state.
   */
  @Override
  public PreviewMode clone() {
    try {
      return (PreviewMode) super.clone();
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
    }
    return null;
  }

  public PreviewState getPreviewState() {
    return previewState;
  }

  public PreviewType getPreviewType() {
    return previewType;
  }

  public float getPreviewValue() {
    // An unset or JSON-absent value reads as 0f.
    if (previewValue == null) {
      return 0f;
    } else {
      return previewValue;
    }
  }

  public void setPreviewState(PreviewState value) {
    if (this.previewState != value) {
      this.previewState = value;
    }
  }

  public void setPreviewType(PreviewType value) {
    if (this.previewType != value) {
      this.previewType = value;
    }
  }

  public void setPreviewValue(float value) {
    // The null check must come first because comparing the Float with the float primitive unboxes
    // it, which would throw on null.
    if ((this.previewValue == null) || (this.previewValue != value) ) {
      this.previewValue = value;
    }
  }
}
