/*
 * Turns RetrofitServiceFactory.provideDeviceServiceV5 into a javax.inject Provider of
 * DeviceV5Service. The path is get(), then provideInstance, which resolves the builder and config
 * providers, then proxyProvideHubApi, which asks the module for the service and refuses a null
 * answer.
 */
package com.veldetro.network.framework.di;

import com.veldetro.network.framework.ServiceConfig;
import com.veldetro.network.framework.network.retrofit.DeviceV5Service;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Supplies the DeviceV5Service built by RetrofitServiceFactory.provideDeviceServiceV5 from a
 * Retrofit.Builder and a ServiceConfig. Nothing is cached, so both providers are resolved on every
 * get(), the builder first.
 */
public final class ProvideHubApiFactory implements Provider<DeviceV5Service> {
    private final RetrofitServiceFactory module;

    private final Provider<Retrofit.Builder> retrofitBuilderProvider;

    private final Provider<ServiceConfig> serviceConfigProvider;

    /**
     * No argument is checked here. The references are only dereferenced inside get(), so bad
     * wiring shows up at first use rather than at construction.
     */
    public ProvideHubApiFactory(RetrofitServiceFactory module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        this.module = module;
        this.retrofitBuilderProvider = retrofitBuilderProvider;
        this.serviceConfigProvider = serviceConfigProvider;
    }

    /**
     * Same as calling the constructor; each call returns a new factory.
     */
    public static ProvideHubApiFactory create(RetrofitServiceFactory module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        return new ProvideHubApiFactory(module, retrofitBuilderProvider, serviceConfigProvider);
    }

    public static DeviceV5Service provideInstance(RetrofitServiceFactory module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        return proxyProvideHubApi(module, retrofitBuilderProvider.get(), serviceConfigProvider.get());
    }

    public static DeviceV5Service proxyProvideHubApi(RetrofitServiceFactory module, Retrofit.Builder retrofitBuilder, ServiceConfig serviceConfig) {
        // If the module returns null, checkNotNull throws a NullPointerException with this text,
        // so a DeviceV5Service from this factory is never null.
        return Preconditions.checkNotNull(module.provideDeviceServiceV5(retrofitBuilder, serviceConfig), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public DeviceV5Service get() {
        return provideInstance(this.module, this.retrofitBuilderProvider, this.serviceConfigProvider);
    }
}
