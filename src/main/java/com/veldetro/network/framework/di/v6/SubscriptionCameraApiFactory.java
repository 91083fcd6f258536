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

    public SubscriptionCameraApiFactory(SubscriptionModule module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        this.module = module;
        this.retrofitBuilderProvider = retrofitBuilderProvider;
        this.serviceConfigProvider = serviceConfigProvider;
    }

    public static SubscriptionCameraApiFactory create(SubscriptionModule module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        return new SubscriptionCameraApiFactory(module, retrofitBuilderProvider, serviceConfigProvider);
    }

    public static SubscriptionCameraApi provideInstance(SubscriptionModule module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        return proxyCreateSubscriptionPlanApi(module, retrofitBuilderProvider.get(), serviceConfigProvider.get());
    }

    public static SubscriptionCameraApi proxyCreateSubscriptionPlanApi(SubscriptionModule module, Retrofit.Builder retrofitBuilder, ServiceConfig serviceConfig) {
        return Preconditions.checkNotNull(module.createSubscriptionPlanApi(retrofitBuilder, serviceConfig), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public SubscriptionCameraApi get() {
        return provideInstance(this.module, this.retrofitBuilderProvider, this.serviceConfigProvider);
    }
}
