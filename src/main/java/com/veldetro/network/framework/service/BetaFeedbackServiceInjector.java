/*
 * Static setter that stores a SubscriptionFeedbackApi in BetaFeedbackService's feedback field,
 * overwriting any value already there.
 */
package com.veldetro.network.framework.service;

import com.veldetro.network.framework.network.retrofit.v6.subscription.SubscriptionFeedbackApi;

public final class BetaFeedbackServiceInjector {
  public static void setSubscriptionFeedbackApi(BetaFeedbackService instance,
      SubscriptionFeedbackApi betaFeedbackServiceV6) {
    instance.betaFeedbackServiceV6 = betaFeedbackServiceV6;
  }
}
