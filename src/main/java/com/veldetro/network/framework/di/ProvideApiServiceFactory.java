/*
 * Adapts a RetrofitServiceFactory method to javax.inject.Provider so the retrofit-package
 * SceneService can be requested through get(). Each get() resolves the builder and config
 * providers at call time and passes both to the module. The class keeps only its three references,
 * so every get() goes back to the module.
 */
package com.veldetro.network.framework.di;

import com.veldetro.network.framework.ServiceConfig;
import com.veldetro.network.framework.network.retrofit.SceneService;

import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Provides a SceneService from RetrofitServiceFactory, using a Retrofit.Builder and a ServiceConfig.
 */
public final class ProvideApiServiceFactory implements Provider<SceneService> {
   private final RetrofitServiceFactory module;
   private final Provider<Retrofit.Builder> retrofitBuilderProvider;
   private final Provider<ServiceConfig> clientProvider;

   public ProvideApiServiceFactory(RetrofitServiceFactory module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> clientProvider) {
      this.module = module;
      this.retrofitBuilderProvider = retrofitBuilderProvider;
      this.clientProvider = clientProvider;
   }

   @Override
   public SceneService get() {
      return provideApiService(this.module, this.retrofitBuilderProvider, this.clientProvider);
   }

   public static ProvideApiServiceFactory create(RetrofitServiceFactory module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> clientProvider) {
      return new ProvideApiServiceFactory(module, retrofitBuilderProvider, clientProvider);
   }

   /**
    * Resolves the builder provider before the config provider, then delegates.
    */
   public static SceneService provideApiService(RetrofitServiceFactory instance, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> clientProvider) {
      return proxyProvideApiService(instance, retrofitBuilderProvider.get(), clientProvider.get());
   }

   /**
    * A null result from the module makes checkNotNull throw NullPointerException with the given
    * message. This SceneService differs from the service-package SceneService injected through
    * ServiceComponent.
    */
   public static SceneService proxyProvideApiService(RetrofitServiceFactory instance, Retrofit.Builder retrofitBuilder, ServiceConfig client) {
      return Preconditions.checkNotNull(instance.provideSceneService(retrofitBuilder, client), "Cannot return null from a non-@Nullable @Provides method");
   }
}
