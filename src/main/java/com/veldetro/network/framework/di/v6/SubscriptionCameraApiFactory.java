package com.veldetro.network.framework.di.v6;

import com.veldetro.network.framework.ServiceConfig;
import com.veldetro.network.framework.network.retrofit.v6.subscription.SubscriptionCameraApi;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Supplies the SubscriptionCameraApi built by SubscriptionModule.createSubscriptionPlanApi from a Retrofit.Builder and a ServiceConfig.
 * Nothing is cached, so both providers are resolved on every get(), the builder first.
 */
public final class SubscriptionCameraApiFactory implements Provider<SubscriptionCameraApi> {
    private final SubscriptionModule module;

    private final Provider<Retrofit.Builder> retrofitBuilderProvider;

    private final Provider<ServiceConfig> serviceConfigProvider;

    public SubscriptionCameraApiFactory(SubscriptionModule paramModule, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        this.module = paramModule;
        this.retrofitBuilderProvider = retrofitBuilderProvider;
        this.serviceConfigProvider = serviceConfigProvider;
    }

    public static SubscriptionCameraApiFactory create(SubscriptionModule paramModule, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        return new SubscriptionCameraApiFactory(paramModule, retrofitBuilderProvider, serviceConfigProvider);
    }

    public static SubscriptionCameraApi provideInstance(SubscriptionModule paramModule, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        return proxyCreateSubscriptionPlanApi(paramModule, retrofitBuilderProvider.get(), serviceConfigProvider.get());
    }

    public static SubscriptionCameraApi proxyCreateSubscriptionPlanApi(SubscriptionModule paramModule, Retrofit.Builder retrofitBuilder, ServiceConfig serviceConfig) {
        return Preconditions.checkNotNull(paramModule.createSubscriptionPlanApi(retrofitBuilder, serviceConfig), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public SubscriptionCameraApi get() {
        return provideInstance(this.module, this.retrofitBuilderProvider, this.serviceConfigProvider);
    }
}
