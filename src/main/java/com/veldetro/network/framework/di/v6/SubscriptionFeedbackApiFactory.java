package com.veldetro.network.framework.di.v6;

import com.veldetro.network.framework.ServiceConfig;
import com.veldetro.network.framework.network.retrofit.v6.subscription.SubscriptionFeedbackApi;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Supplies the SubscriptionFeedbackApi built by SubscriptionModule.createSubscriptionApi from a Retrofit.Builder and a ServiceConfig.
 * Nothing is cached, so both providers are resolved on every get(), the builder first.
 */
public final class SubscriptionFeedbackApiFactory implements Provider<SubscriptionFeedbackApi> {
    private final SubscriptionModule module;

    private final Provider<Retrofit.Builder> retrofitBuilderProvider;

    private final Provider<ServiceConfig> serviceConfigProvider;

    public SubscriptionFeedbackApiFactory(SubscriptionModule module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        this.module = module;
        this.retrofitBuilderProvider = retrofitBuilderProvider;
        this.serviceConfigProvider = serviceConfigProvider;
    }

    public static SubscriptionFeedbackApiFactory create(SubscriptionModule module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        return new SubscriptionFeedbackApiFactory(module, retrofitBuilderProvider, serviceConfigProvider);
    }

    public static SubscriptionFeedbackApi provideInstance(SubscriptionModule module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        return proxyCreateSubscriptionApi(module, retrofitBuilderProvider.get(), serviceConfigProvider.get());
    }

    public static SubscriptionFeedbackApi proxyCreateSubscriptionApi(SubscriptionModule module, Retrofit.Builder retrofitBuilder, ServiceConfig serviceConfig) {
        return Preconditions.checkNotNull(module.createSubscriptionApi(retrofitBuilder, serviceConfig), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public SubscriptionFeedbackApi get() {
        return provideInstance(this.module, this.retrofitBuilderProvider, this.serviceConfigProvider);
    }
}
