/*
 * Adapts RetrofitServiceFactory.provideLearnModeService to the javax.inject Provider interface so
 * a LearnModeService can be injected. get() forwards its fields to provideInstance, which resolves
 * the two inputs and calls proxyProvideScheduleApi. That method makes the module call and converts
 * a null result into an exception.
 */
package com.veldetro.network.framework.di;

import com.veldetro.network.framework.ServiceConfig;
import com.veldetro.network.framework.network.retrofit.LearnModeService;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Supplies the LearnModeService built by RetrofitServiceFactory.provideLearnModeService from a
 * Retrofit.Builder and a ServiceConfig. Nothing is cached, so both providers are resolved on every
 * get(), the builder first.
 */
public final class ProvideScheduleApiFactory implements Provider<LearnModeService> {
    private final RetrofitServiceFactory module;

    private final Provider<Retrofit.Builder> retrofitBuilderProvider;

    private final Provider<ServiceConfig> serviceConfigProvider;

    /**
     * The three references are kept as passed and never checked, so a null one surfaces as a
     * NullPointerException only when get() reaches it.
     */
    public ProvideScheduleApiFactory(RetrofitServiceFactory module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        this.module = module;
        this.retrofitBuilderProvider = retrofitBuilderProvider;
        this.serviceConfigProvider = serviceConfigProvider;
    }

    public static ProvideScheduleApiFactory create(RetrofitServiceFactory module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        return new ProvideScheduleApiFactory(module, retrofitBuilderProvider, serviceConfigProvider);
    }

    public static LearnModeService provideInstance(RetrofitServiceFactory module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        // An exception thrown by either provider escapes get() before provideLearnModeService
        // runs.
        return proxyProvideScheduleApi(module, retrofitBuilderProvider.get(), serviceConfigProvider.get());
    }

    public static LearnModeService proxyProvideScheduleApi(RetrofitServiceFactory module, Retrofit.Builder retrofitBuilder, ServiceConfig serviceConfig) {
        // checkNotNull guarantees a non-null LearnModeService, throwing a NullPointerException
        // with this message otherwise.
        return Preconditions.checkNotNull(module.provideLearnModeService(retrofitBuilder, serviceConfig), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public LearnModeService get() {
        return provideInstance(this.module, this.retrofitBuilderProvider, this.serviceConfigProvider);
    }
}
