/*
 * Static setter that stores a DeviceService Retrofit interface in DeviceService2's
 * deviceServiceCustom field.
 */
package com.veldetro.network.framework.service;

import com.veldetro.network.framework.network.retrofit.DeviceService;

public final class DeviceService2Injector {
  public static void setRetrofitApi(DeviceService2 instance, DeviceService deviceService) {
    instance.deviceServiceCustom = deviceService;
  }
}
