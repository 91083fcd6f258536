/*
 * Static setter that stores a LearnModeService in QLinkService's request field by direct
 * assignment.
 */
package com.veldetro.network.framework.service;

import com.veldetro.network.framework.network.retrofit.LearnModeService;

public final class QLinkServiceInjector {
  public static void setRetrofitApi(QLinkService instance, LearnModeService qLinkService) {
    instance.qLinkServiceRequests = qLinkService;
  }
}
