package com.veldetro.network.framework.service;

import com.veldetro.network.framework.network.retrofit.SceneApi;

/**
 * Writes the field directly and replaces any earlier value; null is stored as given.
 */
public final class SceneServiceInjector {
  public static void setRetrofitApi(SceneService instance, SceneApi sceneService) {
    instance.sceneService = sceneService;
  }
}
