/*
 * Static setters that assign the logger, Gson and benchmark fields that ApiService.enqueueCall
 * reads; each overwrites its field with the value passed, null included.
 */
package com.veldetro.network.framework.service;

import com.veldetro.network.framework.NetworkLogger;
import com.veldetro.network.framework.service.benchmark.CallBenchmark;
import com.google.gson.Gson;

public final class ApiServiceInjector {
  public static void setBenchmark(ApiService instance, CallBenchmark benchmark) {
    instance.benchmark = benchmark;
  }

  public static void setGson(ApiService instance, Gson gson) {
    instance.gson = gson;
  }

  public static void setLogger(ApiService instance, NetworkLogger logger) {
    instance.logger = logger;
  }
}
