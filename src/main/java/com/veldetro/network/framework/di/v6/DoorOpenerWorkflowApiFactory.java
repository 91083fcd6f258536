package com.veldetro.network.framework.di.v6;

import com.veldetro.network.framework.ServiceConfig;
import com.veldetro.network.framework.network.retrofit.v6.devices.DoorOpenerWorkflowApi;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Supplies the DoorOpenerWorkflowApi built by DevicesModule.createDevicesHistoryApi from a Retrofit.Builder and a ServiceConfig.
 * Nothing is cached, so both providers are resolved on every get(), the builder first.
 */
public final class DoorOpenerWorkflowApiFactory implements Provider<DoorOpenerWorkflowApi> {
    private final DevicesModule module;

    private final Provider<Retrofit.Builder> retrofitBuilderProvider;

    private final Provider<ServiceConfig> serviceConfigProvider;

    public DoorOpenerWorkflowApiFactory(DevicesModule module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        this.module = module;
        this.retrofitBuilderProvider = retrofitBuilderProvider;
        this.serviceConfigProvider = serviceConfigProvider;
    }

    public static DoorOpenerWorkflowApiFactory create(DevicesModule module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        return new DoorOpenerWorkflowApiFactory(module, retrofitBuilderProvider, serviceConfigProvider);
    }

    public static DoorOpenerWorkflowApi provideInstance(DevicesModule module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        return proxyCreateDevicesHistoryApi(module, retrofitBuilderProvider.get(), serviceConfigProvider.get());
    }

    public static DoorOpenerWorkflowApi proxyCreateDevicesHistoryApi(DevicesModule module, Retrofit.Builder retrofitBuilder, ServiceConfig serviceConfig) {
        return Preconditions.checkNotNull(module.createDevicesHistoryApi(retrofitBuilder, serviceConfig), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public DoorOpenerWorkflowApi get() {
        return provideInstance(this.module, this.retrofitBuilderProvider, this.serviceConfigProvider);
    }
}
