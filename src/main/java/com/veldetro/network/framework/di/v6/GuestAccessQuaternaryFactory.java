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

    public GuestAccessQuaternaryFactory(GuestAccessModule paramModule, Provider<Retrofit.Builder> paramProvider, Provider<ServiceConfig> paramProvider1) {
        this.module = paramModule;
        this.retrofitBuilderProvider = paramProvider;
        this.serviceConfigProvider = paramProvider1;
    }

    public static GuestAccessQuaternaryFactory create(GuestAccessModule paramModule, Provider<Retrofit.Builder> paramProvider, Provider<ServiceConfig> paramProvider1) {
        return new GuestAccessQuaternaryFactory(paramModule, paramProvider, paramProvider1);
    }

    public static MyInvitationApi provideInstance(GuestAccessModule paramModule, Provider<Retrofit.Builder> paramProvider, Provider<ServiceConfig> paramProvider1) {
        return proxyCreateGuestAccessLogApi(paramModule, paramProvider.get(), paramProvider1.get());
    }

    public static MyInvitationApi proxyCreateGuestAccessLogApi(GuestAccessModule paramModule, Retrofit.Builder paramRetrofit, ServiceConfig paramServiceConfig) {
        return Preconditions.checkNotNull(paramModule.createGuestAccessLogApi(paramRetrofit, paramServiceConfig), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public MyInvitationApi get() {
        return provideInstance(this.module, this.retrofitBuilderProvider, this.serviceConfigProvider);
    }
}
