/*
 * Static setters for AuthService: one stores an Observer as its appCheckTokenProvider, the other a
 * TokenService as its auth request interface, and each replaces the earlier value.
 */
package com.veldetro.network.framework.service;

import com.veldetro.network.framework.Observer;
import com.veldetro.network.framework.network.retrofit.TokenService;

public final class FrameworkFieldInjector {
  public static void setFramework(AuthService instance, Observer framework) {
    instance.appCheckTokenProvider = framework;
  }

  public static void setTokenService(AuthService instance, TokenService authRequests) {
    instance.authServiceRequests = authRequests;
  }
}
