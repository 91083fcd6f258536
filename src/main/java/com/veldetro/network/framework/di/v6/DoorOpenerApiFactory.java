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

    public DoorOpenerApiFactory(DevicesModule paramModule, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        this.module = paramModule;
        this.retrofitBuilderProvider = retrofitBuilderProvider;
        this.serviceConfigProvider = serviceConfigProvider;
    }

    public static DoorOpenerApiFactory create(DevicesModule paramModule, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        return new DoorOpenerApiFactory(paramModule, retrofitBuilderProvider, serviceConfigProvider);
    }

    public static DoorOpenerApi provideInstance(DevicesModule paramModule, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        return proxyCreateDevicesSettingsApi(paramModule, retrofitBuilderProvider.get(), serviceConfigProvider.get());
    }

    public static DoorOpenerApi proxyCreateDevicesSettingsApi(DevicesModule paramModule, Retrofit.Builder retrofitBuilder, ServiceConfig serviceConfig) {
        return Preconditions.checkNotNull(paramModule.createDevicesSettingsApi(retrofitBuilder, serviceConfig), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public DoorOpenerApi get() {
        return provideInstance(this.module, this.retrofitBuilderProvider, this.serviceConfigProvider);
    }
}
