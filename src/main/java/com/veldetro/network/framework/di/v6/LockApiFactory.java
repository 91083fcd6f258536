package com.veldetro.network.framework.di.v6;

import com.veldetro.network.framework.ServiceConfig;
import com.veldetro.network.framework.network.retrofit.v6.devices.LockApi;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Supplies the LockApi built by DevicesModule.createDevicesCommandApi from a Retrofit.Builder and a ServiceConfig.
 * Nothing is cached, so both providers are resolved on every get(), the builder first.
 */
public final class LockApiFactory implements Provider<LockApi> {
    private final DevicesModule module;

    private final Provider<Retrofit.Builder> retrofitBuilderProvider;

    private final Provider<ServiceConfig> serviceConfigProvider;

    public LockApiFactory(DevicesModule paramModule, Provider<Retrofit.Builder> paramProvider, Provider<ServiceConfig> paramProvider1) {
        this.module = paramModule;
        this.retrofitBuilderProvider = paramProvider;
        this.serviceConfigProvider = paramProvider1;
    }

    public static LockApiFactory create(DevicesModule paramModule, Provider<Retrofit.Builder> paramProvider, Provider<ServiceConfig> paramProvider1) {
        return new LockApiFactory(paramModule, paramProvider, paramProvider1);
    }

    public static LockApi provideInstance(DevicesModule paramModule, Provider<Retrofit.Builder> paramProvider, Provider<ServiceConfig> paramProvider1) {
        return proxyCreateDevicesCommandApi(paramModule, paramProvider.get(), paramProvider1.get());
    }

    public static LockApi proxyCreateDevicesCommandApi(DevicesModule paramModule, Retrofit.Builder paramRetrofit, ServiceConfig paramServiceConfig) {
        return Preconditions.checkNotNull(paramModule.createDevicesCommandApi(paramRetrofit, paramServiceConfig), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public LockApi get() {
        return provideInstance(this.module, this.retrofitBuilderProvider, this.serviceConfigProvider);
    }
}
