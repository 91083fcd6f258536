/*
 * Serves ExternalUrlService through javax.inject.Provider. The factory and method names differ
 * from the module method: provideEndService ends in provideExternalUrlService. Each get() resolves
 * the builder and config anew, so nothing is reused between calls.
 */
package com.veldetro.network.framework.di;

import com.veldetro.network.framework.ServiceConfig;
import com.veldetro.network.framework.network.retrofit.ExternalUrlService;

import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Provides an ExternalUrlService from RetrofitServiceFactory, using a Retrofit.Builder and a ServiceConfig.
 */
public final class ProvideEndServiceFactory implements Provider<ExternalUrlService> {
   private final RetrofitServiceFactory module;
   private final Provider<Retrofit.Builder> retrofitBuilderProvider;
   private final Provider<ServiceConfig> clientProvider;

   public ProvideEndServiceFactory(RetrofitServiceFactory module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> clientProvider) {
      this.module = module;
      this.retrofitBuilderProvider = retrofitBuilderProvider;
      this.clientProvider = clientProvider;
   }

   @Override
   public ExternalUrlService get() {
      return provideEndService(this.module, this.retrofitBuilderProvider, this.clientProvider);
   }

   public static ProvideEndServiceFactory create(RetrofitServiceFactory module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> clientProvider) {
      return new ProvideEndServiceFactory(module, retrofitBuilderProvider, clientProvider);
   }

   /**
    * Fetches the builder, then the config, from their providers before calling the module.
    */
   public static ExternalUrlService provideEndService(RetrofitServiceFactory instance, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> clientProvider) {
      return proxyProvideEndService(instance, retrofitBuilderProvider.get(), clientProvider.get());
   }

   /**
    * Takes already resolved values; checkNotNull throws NullPointerException with this message if
    * the module returns null.
    */
   public static ExternalUrlService proxyProvideEndService(RetrofitServiceFactory instance, Retrofit.Builder retrofitBuilder, ServiceConfig client) {
      return Preconditions.checkNotNull(instance.provideExternalUrlService(retrofitBuilder, client), "Cannot return null from a non-@Nullable @Provides method");
   }
}
