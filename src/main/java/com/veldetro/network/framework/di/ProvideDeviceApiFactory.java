/*
 * Wraps RetrofitServiceFactory.provideTokenService as a javax.inject Provider so a TokenService
 * can be requested from the dependency graph. The instance get() only forwards its three fields to
 * provideInstance. provideInstance resolves the inputs, and proxyProvideDeviceApi performs the
 * module call and the null check.
 */
package com.veldetro.network.framework.di;

import com.veldetro.network.framework.ServiceConfig;
import com.veldetro.network.framework.network.retrofit.TokenService;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Supplies the TokenService built by RetrofitServiceFactory.provideTokenService from a
 * Retrofit.Builder and a ServiceConfig. Nothing is cached, so both providers are resolved on every
 * get(), the builder first.
 */
public final class ProvideDeviceApiFactory implements Provider<TokenService> {
    /**
     * Held for the factory's whole life and reused by every get().
     */
    private final RetrofitServiceFactory module;

    private final Provider<Retrofit.Builder> retrofitBuilderProvider;

    private final Provider<ServiceConfig> serviceConfigProvider;

    public ProvideDeviceApiFactory(RetrofitServiceFactory module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        this.module = module;
        this.retrofitBuilderProvider = retrofitBuilderProvider;
        this.serviceConfigProvider = serviceConfigProvider;
    }

    public static ProvideDeviceApiFactory create(RetrofitServiceFactory module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        return new ProvideDeviceApiFactory(module, retrofitBuilderProvider, serviceConfigProvider);
    }

    public static TokenService provideInstance(RetrofitServiceFactory module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        // Both get() calls happen before the module is touched, so a failure in either provider
        // propagates out of get() and provideTokenService never runs.
        return proxyProvideDeviceApi(module, retrofitBuilderProvider.get(), serviceConfigProvider.get());
    }

    public static TokenService proxyProvideDeviceApi(RetrofitServiceFactory module, Retrofit.Builder retrofitBuilder, ServiceConfig serviceConfig) {
        // A null return from the module becomes a NullPointerException with this message, instead
        // of a null TokenService reaching the caller.
        return Preconditions.checkNotNull(module.provideTokenService(retrofitBuilder, serviceConfig), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public TokenService get() {
        return provideInstance(this.module, this.retrofitBuilderProvider, this.serviceConfigProvider);
    }
}
