/*
 * Static setter that stores a CameraApi in CameraService's field, overwriting any value already
 * there.
 */
package com.veldetro.network.framework.service;

import com.veldetro.network.framework.network.retrofit.v6.devices.CameraApi;

public final class CameraServiceInjector {
  public static void setDevicesApi(CameraService instance, CameraApi cameraServiceV6) {
    instance.cameraServiceV6 = cameraServiceV6;
  }
}
