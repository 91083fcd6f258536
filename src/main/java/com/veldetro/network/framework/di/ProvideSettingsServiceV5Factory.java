/*
 * Adapts a RetrofitServiceFactory method to javax.inject.Provider under the name
 * provideSettingsServiceV5, which differs from the module method it reaches. Each get() resolves
 * the Retrofit.Builder and ServiceConfig providers at call time and keeps no result, so the module
 * is asked again every time.
 */
package com.veldetro.network.framework.di;

import com.veldetro.network.framework.ServiceConfig;
import com.veldetro.network.framework.network.retrofit.UserDeviceAccessService;

import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Provides a UserDeviceAccessService by calling provideUserDeviceAccessService on
 * RetrofitServiceFactory, using a Retrofit.Builder and a ServiceConfig.
 */
public final class ProvideSettingsServiceV5Factory implements Provider<UserDeviceAccessService> {
   private final RetrofitServiceFactory module;
   private final Provider<Retrofit.Builder> retrofitBuilderProvider;
   private final Provider<ServiceConfig> clientProvider;

   public ProvideSettingsServiceV5Factory(RetrofitServiceFactory module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> clientProvider) {
      this.module = module;
      this.retrofitBuilderProvider = retrofitBuilderProvider;
      this.clientProvider = clientProvider;
   }

   @Override
   public UserDeviceAccessService get() {
      return provideSettingsServiceV5(this.module, this.retrofitBuilderProvider, this.clientProvider);
   }

   public static ProvideSettingsServiceV5Factory create(RetrofitServiceFactory module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> clientProvider) {
      return new ProvideSettingsServiceV5Factory(module, retrofitBuilderProvider, clientProvider);
   }

   /**
    * The builder provider is resolved before the config provider.
    */
   public static UserDeviceAccessService provideSettingsServiceV5(RetrofitServiceFactory instance, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> clientProvider) {
      return proxyProvideSettingsServiceV5(instance, retrofitBuilderProvider.get(), clientProvider.get());
   }

   /**
    * Takes ready values instead of providers; a null UserDeviceAccessService from the module makes
    * checkNotNull throw NullPointerException with this message.
    */
   public static UserDeviceAccessService proxyProvideSettingsServiceV5(RetrofitServiceFactory instance, Retrofit.Builder retrofitBuilder, ServiceConfig client) {
      return Preconditions.checkNotNull(instance.provideUserDeviceAccessService(retrofitBuilder, client), "Cannot return null from a non-@Nullable @Provides method");
   }
}
