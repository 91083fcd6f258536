/*
 * Adapts RetrofitServiceFactory.provideCloudService to javax.inject.Provider. Every get() call
 * fetches a fresh Retrofit.Builder and ServiceConfig from the held providers and asks the module
 * again, since this class keeps no result of its own.
 */
package com.veldetro.network.framework.di;

import com.veldetro.network.framework.ServiceConfig;
import com.veldetro.network.framework.network.retrofit.CxsService;

import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Provides a CxsService from RetrofitServiceFactory, using a Retrofit.Builder and a ServiceConfig.
 */
public final class ProvideCloudServiceFactory implements Provider<CxsService> {
   private final RetrofitServiceFactory module;
   private final Provider<Retrofit.Builder> retrofitBuilderProvider;
   private final Provider<ServiceConfig> clientProvider;

   public ProvideCloudServiceFactory(RetrofitServiceFactory module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> clientProvider) {
      this.module = module;
      this.retrofitBuilderProvider = retrofitBuilderProvider;
      this.clientProvider = clientProvider;
   }

   @Override
   public CxsService get() {
      return provideCloudService(this.module, this.retrofitBuilderProvider, this.clientProvider);
   }

   public static ProvideCloudServiceFactory create(RetrofitServiceFactory module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> clientProvider) {
      return new ProvideCloudServiceFactory(module, retrofitBuilderProvider, clientProvider);
   }

   /**
    * Builder first, then config; both are resolved before the module is called.
    */
   public static CxsService provideCloudService(RetrofitServiceFactory instance, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> clientProvider) {
      return proxyProvideCloudService(instance, retrofitBuilderProvider.get(), clientProvider.get());
   }

   /**
    * Takes ready values instead of providers. If the module returns null, checkNotNull throws
    * NullPointerException with the message shown.
    */
   public static CxsService proxyProvideCloudService(RetrofitServiceFactory instance, Retrofit.Builder retrofitBuilder, ServiceConfig client) {
      return Preconditions.checkNotNull(instance.provideCloudService(retrofitBuilder, client), "Cannot return null from a non-@Nullable @Provides method");
   }
}
