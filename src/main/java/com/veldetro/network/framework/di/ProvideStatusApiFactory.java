/*
 * Makes RetrofitServiceFactory.providePartnerService available as a javax.inject Provider of
 * PartnerService. Control passes from get() to provideInstance, which turns the two providers into
 * values, and on to proxyProvideStatusApi, which calls the module and checks the result for null.
 */
package com.veldetro.network.framework.di;

import com.veldetro.network.framework.ServiceConfig;
import com.veldetro.network.framework.network.retrofit.PartnerService;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Supplies the PartnerService built by RetrofitServiceFactory.providePartnerService from a
 * Retrofit.Builder and a ServiceConfig. Nothing is cached, so both providers are resolved on every
 * get(), the builder first.
 */
public final class ProvideStatusApiFactory implements Provider<PartnerService> {
    private final RetrofitServiceFactory module;

    private final Provider<Retrofit.Builder> retrofitBuilderProvider;

    private final Provider<ServiceConfig> serviceConfigProvider;

    /**
     * Arguments are stored as given; nothing is validated until get() dereferences them.
     */
    public ProvideStatusApiFactory(RetrofitServiceFactory module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        this.module = module;
        this.retrofitBuilderProvider = retrofitBuilderProvider;
        this.serviceConfigProvider = serviceConfigProvider;
    }

    /**
     * Same effect as the constructor; each call builds a separate factory.
     */
    public static ProvideStatusApiFactory create(RetrofitServiceFactory module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        return new ProvideStatusApiFactory(module, retrofitBuilderProvider, serviceConfigProvider);
    }

    public static PartnerService provideInstance(RetrofitServiceFactory module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        // If either provider throws, the exception leaves get() and providePartnerService is not
        // called.
        return proxyProvideStatusApi(module, retrofitBuilderProvider.get(), serviceConfigProvider.get());
    }

    public static PartnerService proxyProvideStatusApi(RetrofitServiceFactory module, Retrofit.Builder retrofitBuilder, ServiceConfig serviceConfig) {
        // checkNotNull throws a NullPointerException with this message on a null result, so the
        // method returns a PartnerService or throws, never null.
        return Preconditions.checkNotNull(module.providePartnerService(retrofitBuilder, serviceConfig), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public PartnerService get() {
        return provideInstance(this.module, this.retrofitBuilderProvider, this.serviceConfigProvider);
    }
}
