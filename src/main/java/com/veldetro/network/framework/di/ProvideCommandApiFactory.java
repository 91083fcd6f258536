/*
 * Exposes RetrofitServiceFactory.provideWifiProvisionService as a javax.inject Provider of
 * WifiProvisionService. A call to get() hands the stored fields to the static provideInstance.
 * That method resolves both inputs and passes them to proxyProvideCommandApi, where the module
 * builds the service and a null result is turned into an exception.
 */
package com.veldetro.network.framework.di;

import com.veldetro.network.framework.ServiceConfig;
import com.veldetro.network.framework.network.retrofit.WifiProvisionService;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Supplies the WifiProvisionService built by RetrofitServiceFactory.provideWifiProvisionService
 * from a Retrofit.Builder and a ServiceConfig. Nothing is cached, so both providers are resolved
 * on every get(), the builder first.
 */
public final class ProvideCommandApiFactory implements Provider<WifiProvisionService> {
    private final RetrofitServiceFactory module;

    private final Provider<Retrofit.Builder> retrofitBuilderProvider;

    private final Provider<ServiceConfig> serviceConfigProvider;

    /**
     * Fields are assigned as given with no validation, so a null module or provider is only
     * noticed when get() dereferences it.
     */
    public ProvideCommandApiFactory(RetrofitServiceFactory module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        this.module = module;
        this.retrofitBuilderProvider = retrofitBuilderProvider;
        this.serviceConfigProvider = serviceConfigProvider;
    }

    public static ProvideCommandApiFactory create(RetrofitServiceFactory module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        return new ProvideCommandApiFactory(module, retrofitBuilderProvider, serviceConfigProvider);
    }

    public static WifiProvisionService provideInstance(RetrofitServiceFactory module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        return proxyProvideCommandApi(module, retrofitBuilderProvider.get(), serviceConfigProvider.get());
    }

    /**
     * Being static and taking resolved values, this can be called without a factory instance or
     * providers. checkNotNull throws a NullPointerException with the given message if the module
     * returns null.
     */
    public static WifiProvisionService proxyProvideCommandApi(RetrofitServiceFactory module, Retrofit.Builder retrofitBuilder, ServiceConfig serviceConfig) {
        return Preconditions.checkNotNull(module.provideWifiProvisionService(retrofitBuilder, serviceConfig), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public WifiProvisionService get() {
        return provideInstance(this.module, this.retrofitBuilderProvider, this.serviceConfigProvider);
    }
}
