/*
 * Exposes RetrofitServiceFactory.provideDeliverySettingsService through the javax.inject Provider
 * interface so a DeliverySettingsService can be injected. get() passes the module and both
 * providers to provideInstance, which resolves them and calls proxyProvideUserApi. That method
 * asks the module for the service and throws if it gets null back.
 */
package com.veldetro.network.framework.di;

import com.veldetro.network.framework.ServiceConfig;
import com.veldetro.network.framework.network.retrofit.DeliverySettingsService;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Supplies the DeliverySettingsService built by
 * RetrofitServiceFactory.provideDeliverySettingsService from a Retrofit.Builder and a
 * ServiceConfig. Nothing is cached, so both providers are resolved on every get(), the builder
 * first.
 */
public final class ProvideUserApiFactory implements Provider<DeliverySettingsService> {
    private final RetrofitServiceFactory module;

    private final Provider<Retrofit.Builder> retrofitBuilderProvider;

    private final Provider<ServiceConfig> serviceConfigProvider;

    /**
     * Fields take the arguments unchanged and unchecked, so wiring errors such as a null provider
     * appear only on the first get().
     */
    public ProvideUserApiFactory(RetrofitServiceFactory module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        this.module = module;
        this.retrofitBuilderProvider = retrofitBuilderProvider;
        this.serviceConfigProvider = serviceConfigProvider;
    }

    /**
     * Static counterpart of the constructor.
     */
    public static ProvideUserApiFactory create(RetrofitServiceFactory module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        return new ProvideUserApiFactory(module, retrofitBuilderProvider, serviceConfigProvider);
    }

    public static DeliverySettingsService provideInstance(RetrofitServiceFactory module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        return proxyProvideUserApi(module, retrofitBuilderProvider.get(), serviceConfigProvider.get());
    }

    /**
     * Usable on its own with already resolved values. checkNotNull converts a null from the module
     * into a NullPointerException carrying this message, so no null is ever returned.
     */
    public static DeliverySettingsService proxyProvideUserApi(RetrofitServiceFactory module, Retrofit.Builder retrofitBuilder, ServiceConfig serviceConfig) {
        return Preconditions.checkNotNull(module.provideDeliverySettingsService(retrofitBuilder, serviceConfig), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public DeliverySettingsService get() {
        return provideInstance(this.module, this.retrofitBuilderProvider, this.serviceConfigProvider);
    }
}
