/*
 * Bridges RetrofitServiceFactory.provideDeviceService to the javax.inject Provider interface,
 * giving the graph a way to obtain a DeviceService. get() delegates to the static provideInstance,
 * which turns the two providers into values and hands them to proxyProvideEventApi for the module
 * call and a null check.
 */
package com.veldetro.network.framework.di;

import com.veldetro.network.framework.ServiceConfig;
import com.veldetro.network.framework.network.retrofit.DeviceService;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Supplies the DeviceService built by RetrofitServiceFactory.provideDeviceService from a
 * Retrofit.Builder and a ServiceConfig. Nothing is cached, so both providers are resolved on every
 * get(), the builder first.
 */
public final class ProvideEventApiFactory implements Provider<DeviceService> {
    /**
     * Supplies the real construction logic; a null here fails only on the first get().
     */
    private final RetrofitServiceFactory module;

    private final Provider<Retrofit.Builder> retrofitBuilderProvider;

    private final Provider<ServiceConfig> serviceConfigProvider;

    public ProvideEventApiFactory(RetrofitServiceFactory module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        this.module = module;
        this.retrofitBuilderProvider = retrofitBuilderProvider;
        this.serviceConfigProvider = serviceConfigProvider;
    }

    /**
     * Static creator equivalent to the public constructor. It adds no caching or checks, so each
     * call yields a separate factory.
     */
    public static ProvideEventApiFactory create(RetrofitServiceFactory module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        return new ProvideEventApiFactory(module, retrofitBuilderProvider, serviceConfigProvider);
    }

    public static DeviceService provideInstance(RetrofitServiceFactory module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        return proxyProvideEventApi(module, retrofitBuilderProvider.get(), serviceConfigProvider.get());
    }

    /**
     * Callable directly with ready values when no providers exist. A null from
     * provideDeviceService triggers a NullPointerException carrying the message, so the method
     * never returns null.
     */
    public static DeviceService proxyProvideEventApi(RetrofitServiceFactory module, Retrofit.Builder retrofitBuilder, ServiceConfig serviceConfig) {
        return Preconditions.checkNotNull(module.provideDeviceService(retrofitBuilder, serviceConfig), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public DeviceService get() {
        return provideInstance(this.module, this.retrofitBuilderProvider, this.serviceConfigProvider);
    }
}
