package com.renriza.mobilesdk;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Data about a free service.
 */

public class FreeService {

  /**
   * Identifier of the service.
   */
  @Expose
  @SerializedName("id")
  protected String id;

  /**
   * Type of the service.
   */
  @Expose
  @SerializedName("serviceType")
  protected ServiceType serviceType;

  /**
   * First service-specific value.
   */
  @Expose
  @SerializedName("val1")
  protected Integer val1;

  /**
   * Second service-specific value.
   */
  @Expose
  @SerializedName("val2")
  protected Integer val2;

  /**
   * Overwrites all four fields, nulls included, so the argument fully replaces this object's
   * state.
   */
  void merge(FreeService freeService) {
    this.id = freeService.id;
    this.serviceType = freeService.serviceType;
    this.val1 = freeService.val1;
    this.val2 = freeService.val2;
  }
}
