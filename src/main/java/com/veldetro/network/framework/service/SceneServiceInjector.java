/*
 * Static setter linking the service-package SceneService to the Retrofit SceneService, named in
 * full because both share a simple name.
 */
package com.veldetro.network.framework.service;


public final class SceneServiceInjector {
  public static void setRetrofitApi(SceneService instance, com.veldetro.network.framework.network.retrofit.SceneService sceneService) {
    instance.sceneServiceApi = sceneService;
  }
}
