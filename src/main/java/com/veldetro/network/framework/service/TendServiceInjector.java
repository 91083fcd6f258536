/*
 * Static setter that stores an ExternalUrlService in TendService's field, replacing any earlier
 * value.
 */
package com.veldetro.network.framework.service;

import com.veldetro.network.framework.network.retrofit.ExternalUrlService;

public final class TendServiceInjector {
  public static void setRetrofitApi(TendService instance,
      ExternalUrlService tendServiceV5) {
    instance.tendServiceV5 = tendServiceV5;
  }
}
