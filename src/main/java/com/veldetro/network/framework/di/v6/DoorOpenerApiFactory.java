package com.veldetro.network.framework.di.v6;

import com.veldetro.network.framework.ServiceConfig;
import com.veldetro.network.framework.network.retrofit.v6.devices.DoorOpenerApi;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Supplies the DoorOpenerApi built by DevicesModule.createDevicesSettingsApi from a Retrofit.Builder and a ServiceConfig.
 * Nothing is cached, so both providers are resolved on every get(), the builder first.
 */
public final class DoorOpenerApiFactory implements Provider<DoorOpenerApi> {
    private final DevicesModule module;

    private final Provider<Retrofit.Builder> retrofitBuilderProvider;

    private final Provider<ServiceConfig> serviceConfigProvider;

    public DoorOpenerApiFactory(DevicesModule module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        this.module = module;
        this.retrofitBuilderProvider = retrofitBuilderProvider;
        this.serviceConfigProvider = serviceConfigProvider;
    }

    public static DoorOpenerApiFactory create(DevicesModule module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        return new DoorOpenerApiFactory(module, retrofitBuilderProvider, serviceConfigProvider);
    }

    public static DoorOpenerApi provideInstance(DevicesModule module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        return proxyCreateDevicesSettingsApi(module, retrofitBuilderProvider.get(), serviceConfigProvider.get());
    }

    public static DoorOpenerApi proxyCreateDevicesSettingsApi(DevicesModule module, Retrofit.Builder retrofitBuilder, ServiceConfig serviceConfig) {
        return Preconditions.checkNotNull(module.createDevicesSettingsApi(retrofitBuilder, serviceConfig), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public DoorOpenerApi get() {
        return provideInstance(this.module, this.retrofitBuilderProvider, this.serviceConfigProvider);
    }
}
