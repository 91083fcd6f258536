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
    private final RetrofitServiceFactory module;

    private final Provider<Retrofit.Builder> retrofitBuilderProvider;

    private final Provider<ServiceConfig> serviceConfigProvider;

    public ProvideAccountApiFactory(RetrofitServiceFactory paramRetrofitServiceFactory, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        this.module = paramRetrofitServiceFactory;
        this.retrofitBuilderProvider = retrofitBuilderProvider;
        this.serviceConfigProvider = serviceConfigProvider;
    }

    public static ProvideAccountApiFactory create(RetrofitServiceFactory paramRetrofitServiceFactory, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        return new ProvideAccountApiFactory(paramRetrofitServiceFactory, retrofitBuilderProvider, serviceConfigProvider);
    }

    public static OAuthService provideInstance(RetrofitServiceFactory paramRetrofitServiceFactory, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        // If either provider throws, creation stops before the module is called.
        return proxyProvideAccountApi(paramRetrofitServiceFactory, retrofitBuilderProvider.get(), serviceConfigProvider.get());
    }

    public static OAuthService proxyProvideAccountApi(RetrofitServiceFactory paramRetrofitServiceFactory, Retrofit.Builder retrofitBuilder, ServiceConfig serviceConfig) {
        // A null service from the module throws NullPointerException with this message.
        return Preconditions.checkNotNull(paramRetrofitServiceFactory.provideOAuthService(retrofitBuilder, serviceConfig), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public OAuthService get() {
        return provideInstance(this.module, this.retrofitBuilderProvider, this.serviceConfigProvider);
    }
}
