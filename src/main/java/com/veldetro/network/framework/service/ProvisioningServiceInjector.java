/*
 * Static setter that assigns a WifiProvisionService to ProvisioningService's provisioning field,
 * replacing any earlier value.
 */
package com.veldetro.network.framework.service;

import com.veldetro.network.framework.network.retrofit.WifiProvisionService;

public final class ProvisioningServiceInjector {
  public static void setRetrofitApi(ProvisioningService instance,
      WifiProvisionService provisioningService) {
    instance.provisioningServiceV5 = provisioningService;
  }
}
