/*
 * Static setter that assigns a DeliverySettingsService to DeliveryService's delivery field,
 * replacing any earlier value.
 */
package com.veldetro.network.framework.service;

import com.veldetro.network.framework.network.retrofit.DeliverySettingsService;

public final class DeliveryServiceInjector {
  public static void setRetrofitApi(DeliveryService instance,
      DeliverySettingsService deliveryServiceV5) {
    instance.deliveryServiceV5 = deliveryServiceV5;
  }
}
