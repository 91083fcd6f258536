package com.veldetro.network.framework.di.v6;

import com.veldetro.network.framework.ServiceConfig;
import com.veldetro.network.framework.network.retrofit.v6.guestaccess.AccountUserApi;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Supplies the AccountUserApi built by GuestAccessModule.createGuestAccessSettingsApi from a Retrofit.Builder and a ServiceConfig.
 * Nothing is cached, so both providers are resolved on every get(), the builder first.
 */
public final class GuestAccessPrimaryFactory implements Provider<AccountUserApi> {
    private final GuestAccessModule module;

    private final Provider<Retrofit.Builder> retrofitBuilderProvider;

    private final Provider<ServiceConfig> serviceConfigProvider;

    public GuestAccessPrimaryFactory(GuestAccessModule paramModule, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        this.module = paramModule;
        this.retrofitBuilderProvider = retrofitBuilderProvider;
        this.serviceConfigProvider = serviceConfigProvider;
    }

    public static GuestAccessPrimaryFactory create(GuestAccessModule paramModule, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        return new GuestAccessPrimaryFactory(paramModule, retrofitBuilderProvider, serviceConfigProvider);
    }

    public static AccountUserApi provideInstance(GuestAccessModule paramModule, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        return proxyCreateGuestAccessSettingsApi(paramModule, retrofitBuilderProvider.get(), serviceConfigProvider.get());
    }

    public static AccountUserApi proxyCreateGuestAccessSettingsApi(GuestAccessModule paramModule, Retrofit.Builder retrofitBuilder, ServiceConfig serviceConfig) {
        return Preconditions.checkNotNull(paramModule.createGuestAccessSettingsApi(retrofitBuilder, serviceConfig), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public AccountUserApi get() {
        return provideInstance(this.module, this.retrofitBuilderProvider, this.serviceConfigProvider);
    }
}
