/*
 * Static setter that gives TendCloudService its CxsService Retrofit interface through a direct
 * field assignment.
 */
package com.veldetro.network.framework.service;

import com.veldetro.network.framework.network.retrofit.CxsService;

public final class TendCloudServiceInjector {
  public static void setRetrofitApi(TendCloudService instance, CxsService tendCloudServiceV5) {
    instance.tendCloudServiceV5 = tendCloudServiceV5;
  }
}
