package com.veldetro.network.framework.di.v6;

import com.veldetro.network.framework.ServiceConfig;
import com.veldetro.network.framework.network.retrofit.v6.profiles.ProfileAccountApi;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Supplies the ProfileAccountApi built by ProfilesModule.createProfilesApi from a Retrofit.Builder and a ServiceConfig.
 * Nothing is cached, so both providers are resolved on every get(), the builder first.
 */
public final class ProfilesServiceFactory implements Provider<ProfileAccountApi> {
    private final ProfilesModule module;

    private final Provider<Retrofit.Builder> retrofitBuilderProvider;

    private final Provider<ServiceConfig> serviceConfigProvider;

    public ProfilesServiceFactory(ProfilesModule paramModule, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        this.module = paramModule;
        this.retrofitBuilderProvider = retrofitBuilderProvider;
        this.serviceConfigProvider = serviceConfigProvider;
    }

    public static ProfilesServiceFactory create(ProfilesModule paramModule, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        return new ProfilesServiceFactory(paramModule, retrofitBuilderProvider, serviceConfigProvider);
    }

    public static ProfileAccountApi provideInstance(ProfilesModule paramModule, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        return proxyCreateProfilesApi(paramModule, retrofitBuilderProvider.get(), serviceConfigProvider.get());
    }

    public static ProfileAccountApi proxyCreateProfilesApi(ProfilesModule paramModule, Retrofit.Builder retrofitBuilder, ServiceConfig serviceConfig) {
        return Preconditions.checkNotNull(paramModule.createProfilesApi(retrofitBuilder, serviceConfig), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public ProfileAccountApi get() {
        return provideInstance(this.module, this.retrofitBuilderProvider, this.serviceConfigProvider);
    }
}
