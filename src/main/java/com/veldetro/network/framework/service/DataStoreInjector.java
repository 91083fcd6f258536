/*
 * Static setter that gives DataStore its PartnerService Retrofit interface by assigning the field
 * directly.
 */
package com.veldetro.network.framework.service;

import com.veldetro.network.framework.network.retrofit.PartnerService;

public final class DataStoreInjector {
  public static void setRetrofitApi(DataStore instance, PartnerService partnerService) {
    instance.partnerService = partnerService;
  }
}
