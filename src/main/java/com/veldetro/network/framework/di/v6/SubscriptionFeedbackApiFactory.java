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

    public SubscriptionFeedbackApiFactory(SubscriptionModule paramModule, Provider<Retrofit.Builder> paramProvider, Provider<ServiceConfig> paramProvider1) {
        this.module = paramModule;
        this.retrofitBuilderProvider = paramProvider;
        this.serviceConfigProvider = paramProvider1;
    }

    public static SubscriptionFeedbackApiFactory create(SubscriptionModule paramModule, Provider<Retrofit.Builder> paramProvider, Provider<ServiceConfig> paramProvider1) {
        return new SubscriptionFeedbackApiFactory(paramModule, paramProvider, paramProvider1);
    }

    public static SubscriptionFeedbackApi provideInstance(SubscriptionModule paramModule, Provider<Retrofit.Builder> paramProvider, Provider<ServiceConfig> paramProvider1) {
        return proxyCreateSubscriptionApi(paramModule, paramProvider.get(), paramProvider1.get());
    }

    public static SubscriptionFeedbackApi proxyCreateSubscriptionApi(SubscriptionModule paramModule, Retrofit.Builder paramRetrofit, ServiceConfig paramServiceConfig) {
        return Preconditions.checkNotNull(paramModule.createSubscriptionApi(paramRetrofit, paramServiceConfig), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public SubscriptionFeedbackApi get() {
        return provideInstance(this.module, this.retrofitBuilderProvider, this.serviceConfigProvider);
    }
}
