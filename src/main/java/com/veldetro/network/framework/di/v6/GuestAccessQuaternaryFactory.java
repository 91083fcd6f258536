package com.veldetro.network.framework.di.v6;

import com.veldetro.network.framework.ServiceConfig;
import com.veldetro.network.framework.network.retrofit.v6.guestaccess.MyInvitationApi;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Supplies the MyInvitationApi built by GuestAccessModule.createGuestAccessLogApi from a Retrofit.Builder and a ServiceConfig.
 * Nothing is cached, so both providers are resolved on every get(), the builder first.
 */
public final class GuestAccessQuaternaryFactory implements Provider<MyInvitationApi> {
    private final GuestAccessModule module;

    private final Provider<Retrofit.Builder> retrofitBuilderProvider;

    private final Provider<ServiceConfig> serviceConfigProvider;

    public GuestAccessQuaternaryFactory(GuestAccessModule module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        this.module = module;
        this.retrofitBuilderProvider = retrofitBuilderProvider;
        this.serviceConfigProvider = serviceConfigProvider;
    }

    public static GuestAccessQuaternaryFactory create(GuestAccessModule module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        return new GuestAccessQuaternaryFactory(module, retrofitBuilderProvider, serviceConfigProvider);
    }

    public static MyInvitationApi provideInstance(GuestAccessModule module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        return proxyCreateGuestAccessLogApi(module, retrofitBuilderProvider.get(), serviceConfigProvider.get());
    }

    public static MyInvitationApi proxyCreateGuestAccessLogApi(GuestAccessModule module, Retrofit.Builder retrofitBuilder, ServiceConfig serviceConfig) {
        return Preconditions.checkNotNull(module.createGuestAccessLogApi(retrofitBuilder, serviceConfig), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public MyInvitationApi get() {
        return provideInstance(this.module, this.retrofitBuilderProvider, this.serviceConfigProvider);
    }
}
