/*
 * Two independent static setters for VgdoLearningService: one stores a DeviceWorkflowApi in its V5
 * field, the other a DoorOpenerWorkflowApi in its V6 field, and setting one leaves the other
 * untouched.
 */
package com.veldetro.network.framework.service;

import com.veldetro.network.framework.network.retrofit.DeviceWorkflowApi;
import com.veldetro.network.framework.network.retrofit.v6.devices.DoorOpenerWorkflowApi;

public final class DeviceInjector {
  public static void setRetrofitApi(VgdoLearningService instance,
      DeviceWorkflowApi vgdoServiceV5) {
    instance.vgdoServiceV5 = vgdoServiceV5;
  }

  public static void setDeviceApi(VgdoLearningService instance, DoorOpenerWorkflowApi vgdoServiceV6) {
    instance.vgdoServiceV6 = vgdoServiceV6;
  }
}
