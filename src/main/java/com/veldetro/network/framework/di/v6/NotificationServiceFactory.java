package com.veldetro.network.framework.di.v6;

import com.veldetro.network.framework.ServiceConfig;
import com.veldetro.network.framework.network.retrofit.v6.notification.NotificationPhoneApi;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Supplies the NotificationPhoneApi built by NotificationModule.createNotificationApi from a Retrofit.Builder and a ServiceConfig.
 * Nothing is cached, so both providers are resolved on every get(), the builder first.
 */
public final class NotificationServiceFactory implements Provider<NotificationPhoneApi> {
    private final NotificationModule module;

    private final Provider<Retrofit.Builder> retrofitBuilderProvider;

    private final Provider<ServiceConfig> serviceConfigProvider;

    public NotificationServiceFactory(NotificationModule paramModule, Provider<Retrofit.Builder> paramProvider, Provider<ServiceConfig> paramProvider1) {
        this.module = paramModule;
        this.retrofitBuilderProvider = paramProvider;
        this.serviceConfigProvider = paramProvider1;
    }

    public static NotificationServiceFactory create(NotificationModule paramModule, Provider<Retrofit.Builder> paramProvider, Provider<ServiceConfig> paramProvider1) {
        return new NotificationServiceFactory(paramModule, paramProvider, paramProvider1);
    }

    public static NotificationPhoneApi provideInstance(NotificationModule paramModule, Provider<Retrofit.Builder> paramProvider, Provider<ServiceConfig> paramProvider1) {
        return proxyCreateNotificationApi(paramModule, paramProvider.get(), paramProvider1.get());
    }

    public static NotificationPhoneApi proxyCreateNotificationApi(NotificationModule paramModule, Retrofit.Builder paramRetrofit, ServiceConfig paramServiceConfig) {
        return Preconditions.checkNotNull(paramModule.createNotificationApi(paramRetrofit, paramServiceConfig), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public NotificationPhoneApi get() {
        return provideInstance(this.module, this.retrofitBuilderProvider, this.serviceConfigProvider);
    }
}
