/*
 * Static setter that puts an OAuthService into the auth service's request field, replacing any
 * earlier value.
 */
package com.veldetro.network.framework.service;

import com.veldetro.network.framework.network.retrofit.OAuthService;

public final class AmazonAuthServiceInjector {
  public static void setRetrofitApi(AmazonAuthService instance, OAuthService retrofitApi) {
    instance.amazonServiceRequests = retrofitApi;
  }
}
