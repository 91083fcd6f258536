package com.veldetro.network.framework.di.v6;

import com.veldetro.network.framework.ServiceConfig;
import com.veldetro.network.framework.network.retrofit.v6.accounthistory.DeviceHistoryApi;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Supplies the DeviceHistoryApi built by AccountHistoryModule.createAccountHistoryExportApi from a Retrofit.Builder and a ServiceConfig.
 * Nothing is cached, so both providers are resolved on every get(), the builder first.
 */
public final class AccountHistoryDetailFactory implements Provider<DeviceHistoryApi> {
    private final AccountHistoryModule module;

    private final Provider<Retrofit.Builder> retrofitBuilderProvider;

    private final Provider<ServiceConfig> serviceConfigProvider;

    public AccountHistoryDetailFactory(AccountHistoryModule module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        this.module = module;
        this.retrofitBuilderProvider = retrofitBuilderProvider;
        this.serviceConfigProvider = serviceConfigProvider;
    }

    public static AccountHistoryDetailFactory create(AccountHistoryModule module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        return new AccountHistoryDetailFactory(module, retrofitBuilderProvider, serviceConfigProvider);
    }

    public static DeviceHistoryApi provideInstance(AccountHistoryModule module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        return proxyCreateAccountHistoryExportApi(module, retrofitBuilderProvider.get(), serviceConfigProvider.get());
    }

    public static DeviceHistoryApi proxyCreateAccountHistoryExportApi(AccountHistoryModule module, Retrofit.Builder retrofitBuilder, ServiceConfig serviceConfig) {
        return Preconditions.checkNotNull(module.createAccountHistoryExportApi(retrofitBuilder, serviceConfig), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public DeviceHistoryApi get() {
        return provideInstance(this.module, this.retrofitBuilderProvider, this.serviceConfigProvider);
    }
}
