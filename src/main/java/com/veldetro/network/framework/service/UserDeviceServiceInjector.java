/*
 * Static setter that assigns a UserDeviceAccessService to UserDeviceService's field, replacing any
 * earlier value.
 */
package com.veldetro.network.framework.service;

import com.veldetro.network.framework.network.retrofit.UserDeviceAccessService;

public final class UserDeviceServiceInjector {
  public static void setRetrofitApi(UserDeviceService instance,
      UserDeviceAccessService userDeviceServiceV5) {
    instance.userDeviceServiceV5 = userDeviceServiceV5;
  }
}
