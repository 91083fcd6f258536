/*
 * Static setter that stores a SubscriptionCameraApi in SubscriptionService's subscription field,
 * overwriting any value already there.
 */
package com.veldetro.network.framework.service;

import com.veldetro.network.framework.network.retrofit.v6.subscription.SubscriptionCameraApi;

public final class SubscriptionServiceInjector {
  public static void setSubscriptionCameraApi(SubscriptionService instance,
      SubscriptionCameraApi subscriptionService) {
    instance.subscriptionServiceV6 = subscriptionService;
  }
}
