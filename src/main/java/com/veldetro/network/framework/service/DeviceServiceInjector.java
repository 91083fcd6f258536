/*
 * Static setter that gives DeviceService its DeviceV5Service Retrofit interface through a direct
 * field assignment.
 */
package com.veldetro.network.framework.service;

import com.veldetro.network.framework.network.retrofit.DeviceV5Service;

public final class DeviceServiceInjector {
  public static void setRetrofitApi(DeviceService instance, DeviceV5Service deviceServiceV5) {
    instance.deviceServiceV5 = deviceServiceV5;
  }
}
