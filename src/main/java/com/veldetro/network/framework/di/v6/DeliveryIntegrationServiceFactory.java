package com.veldetro.network.framework.di.v6;

import com.veldetro.network.framework.ServiceConfig;
import com.veldetro.network.framework.network.retrofit.v6.deliveryintegration.DeliveryIntegrationApi;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Supplies the DeliveryIntegrationApi built by DeliveryIntegrationModule.createDeliveryIntegrationApi from a Retrofit.Builder and a ServiceConfig.
 * Nothing is cached, so both providers are resolved on every get(), the builder first.
 */
public final class DeliveryIntegrationServiceFactory implements Provider<DeliveryIntegrationApi> {
    private final DeliveryIntegrationModule module;

    private final Provider<Retrofit.Builder> retrofitBuilderProvider;

    private final Provider<ServiceConfig> serviceConfigProvider;

    public DeliveryIntegrationServiceFactory(DeliveryIntegrationModule module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        this.module = module;
        this.retrofitBuilderProvider = retrofitBuilderProvider;
        this.serviceConfigProvider = serviceConfigProvider;
    }

    public static DeliveryIntegrationServiceFactory create(DeliveryIntegrationModule module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        return new DeliveryIntegrationServiceFactory(module, retrofitBuilderProvider, serviceConfigProvider);
    }

    public static DeliveryIntegrationApi provideInstance(DeliveryIntegrationModule module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        return proxyCreateDeliveryIntegrationApi(module, retrofitBuilderProvider.get(), serviceConfigProvider.get());
    }

    public static DeliveryIntegrationApi proxyCreateDeliveryIntegrationApi(DeliveryIntegrationModule module, Retrofit.Builder retrofitBuilder, ServiceConfig serviceConfig) {
        return Preconditions.checkNotNull(module.createDeliveryIntegrationApi(retrofitBuilder, serviceConfig), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public DeliveryIntegrationApi get() {
        return provideInstance(this.module, this.retrofitBuilderProvider, this.serviceConfigProvider);
    }
}
