package com.veldetro.network.framework.di.v6;

import com.veldetro.network.framework.ServiceConfig;
import com.veldetro.network.framework.network.retrofit.v6.guestaccess.InvitationScheduleApi;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Supplies the InvitationScheduleApi built by GuestAccessModule.createGuestAccessInviteApi from a Retrofit.Builder and a ServiceConfig.
 * Nothing is cached, so both providers are resolved on every get(), the builder first.
 */
public final class GuestAccessSecondaryFactory implements Provider<InvitationScheduleApi> {
    private final GuestAccessModule module;

    private final Provider<Retrofit.Builder> retrofitBuilderProvider;

    private final Provider<ServiceConfig> serviceConfigProvider;

    public GuestAccessSecondaryFactory(GuestAccessModule module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        this.module = module;
        this.retrofitBuilderProvider = retrofitBuilderProvider;
        this.serviceConfigProvider = serviceConfigProvider;
    }

    public static GuestAccessSecondaryFactory create(GuestAccessModule module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        return new GuestAccessSecondaryFactory(module, retrofitBuilderProvider, serviceConfigProvider);
    }

    public static InvitationScheduleApi provideInstance(GuestAccessModule module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        return proxyCreateGuestAccessInviteApi(module, retrofitBuilderProvider.get(), serviceConfigProvider.get());
    }

    public static InvitationScheduleApi proxyCreateGuestAccessInviteApi(GuestAccessModule module, Retrofit.Builder retrofitBuilder, ServiceConfig serviceConfig) {
        return Preconditions.checkNotNull(module.createGuestAccessInviteApi(retrofitBuilder, serviceConfig), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public InvitationScheduleApi get() {
        return provideInstance(this.module, this.retrofitBuilderProvider, this.serviceConfigProvider);
    }
}
