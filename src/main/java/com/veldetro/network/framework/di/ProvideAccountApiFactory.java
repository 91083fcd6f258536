/*
 * Adapts one provider method of RetrofitServiceFactory to the javax.inject Provider interface so a
 * dependency graph can ask for an OAuthService. Control runs from get() to provideInstance, which
 * pulls the two inputs, and then to proxyProvideAccountApi, which calls the module and rejects a
 * null result.
 */
package com.veldetro.network.framework.di;

import com.veldetro.network.framework.ServiceConfig;
import com.veldetro.network.framework.network.retrofit.OAuthService;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Supplies the OAuthService built by RetrofitServiceFactory.provideOAuthService from a
 * Retrofit.Builder and a ServiceConfig. Nothing is cached, so both providers are resolved on every
 * get(), the builder first.
 */
public final class ProvideAccountApiFactory implements Provider<OAuthService> {
    /**
     * Module whose provideOAuthService does the real construction. The constructor stores it
     * without a null check, so a null here fails only on the first get(), as a
     * NullPointerException.
     */
    private final RetrofitServiceFactory module;

    private final Provider<Retrofit.Builder> retrofitBuilderProvider;

    private final Provider<ServiceConfig> serviceConfigProvider;

    public ProvideAccountApiFactory(RetrofitServiceFactory module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        this.module = module;
        this.retrofitBuilderProvider = retrofitBuilderProvider;
        this.serviceConfigProvider = serviceConfigProvider;
    }

    public static ProvideAccountApiFactory create(RetrofitServiceFactory module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        return new ProvideAccountApiFactory(module, retrofitBuilderProvider, serviceConfigProvider);
    }

    public static OAuthService provideInstance(RetrofitServiceFactory module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        return proxyProvideAccountApi(module, retrofitBuilderProvider.get(), serviceConfigProvider.get());
    }

    public static OAuthService proxyProvideAccountApi(RetrofitServiceFactory module, Retrofit.Builder retrofitBuilder, ServiceConfig serviceConfig) {
        // Preconditions.checkNotNull throws a NullPointerException carrying this message when the
        // module returns null, so callers of get() never receive null.
        return Preconditions.checkNotNull(module.provideOAuthService(retrofitBuilder, serviceConfig), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public OAuthService get() {
        return provideInstance(this.module, this.retrofitBuilderProvider, this.serviceConfigProvider);
    }
}
