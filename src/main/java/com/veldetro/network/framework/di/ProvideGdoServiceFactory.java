/*
 * Serves DeviceWorkflowApi through javax.inject.Provider under the name provideGdoService. get()
 * resolves the builder and config providers on every call and hands them to the module, holding no
 * result between calls.
 */
package com.veldetro.network.framework.di;

import com.veldetro.network.framework.ServiceConfig;
import com.veldetro.network.framework.network.retrofit.DeviceWorkflowApi;

import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Provides a DeviceWorkflowApi from RetrofitServiceFactory's provideGdoService, using a Retrofit.Builder and a
 * ServiceConfig.
 */
public final class ProvideGdoServiceFactory implements Provider<DeviceWorkflowApi> {
   private final RetrofitServiceFactory module;
   private final Provider<Retrofit.Builder> retrofitBuilderProvider;
   private final Provider<ServiceConfig> clientProvider;

   public ProvideGdoServiceFactory(RetrofitServiceFactory module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> clientProvider) {
      this.module = module;
      this.retrofitBuilderProvider = retrofitBuilderProvider;
      this.clientProvider = clientProvider;
   }

   @Override
   public DeviceWorkflowApi get() {
      return provideGdoService(this.module, this.retrofitBuilderProvider, this.clientProvider);
   }

   public static ProvideGdoServiceFactory create(RetrofitServiceFactory module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> clientProvider) {
      return new ProvideGdoServiceFactory(module, retrofitBuilderProvider, clientProvider);
   }

   /**
    * Resolves the builder provider, then the config provider, before delegating.
    */
   public static DeviceWorkflowApi provideGdoService(RetrofitServiceFactory instance, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> clientProvider) {
      return proxyProvideGdoService(instance, retrofitBuilderProvider.get(), clientProvider.get());
   }

   /**
    * For callers with ready values; a null DeviceWorkflowApi from the module throws
    * NullPointerException carrying the message shown.
    */
   public static DeviceWorkflowApi proxyProvideGdoService(RetrofitServiceFactory instance, Retrofit.Builder retrofitBuilder, ServiceConfig client) {
      return Preconditions.checkNotNull(instance.provideGdoService(retrofitBuilder, client), "Cannot return null from a non-@Nullable @Provides method");
   }
}
