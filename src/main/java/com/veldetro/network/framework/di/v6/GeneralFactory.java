package com.veldetro.network.framework.di.v6;

import com.veldetro.network.framework.ServiceConfig;
import com.veldetro.network.framework.network.retrofit.v6.general.ContentLookupApi;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Supplies the ContentLookupApi built by GeneralModule.createContentLookupApi from a Retrofit.Builder and a ServiceConfig.
 * Nothing is cached, so both providers are resolved on every get(), the builder first.
 */
public final class GeneralFactory implements Provider<ContentLookupApi> {
    private final GeneralModule module;

    private final Provider<Retrofit.Builder> retrofitBuilderProvider;

    private final Provider<ServiceConfig> serviceConfigProvider;

    public GeneralFactory(GeneralModule paramModule, Provider<Retrofit.Builder> paramProvider, Provider<ServiceConfig> paramProvider1) {
        this.module = paramModule;
        this.retrofitBuilderProvider = paramProvider;
        this.serviceConfigProvider = paramProvider1;
    }

    public static GeneralFactory create(GeneralModule paramModule, Provider<Retrofit.Builder> paramProvider, Provider<ServiceConfig> paramProvider1) {
        return new GeneralFactory(paramModule, paramProvider, paramProvider1);
    }

    public static ContentLookupApi provideInstance(GeneralModule paramModule, Provider<Retrofit.Builder> paramProvider, Provider<ServiceConfig> paramProvider1) {
        return proxyCreateContentLookupApi(paramModule, paramProvider.get(), paramProvider1.get());
    }

    public static ContentLookupApi proxyCreateContentLookupApi(GeneralModule paramModule, Retrofit.Builder paramRetrofit, ServiceConfig paramServiceConfig) {
        return Preconditions.checkNotNull(paramModule.createContentLookupApi(paramRetrofit, paramServiceConfig), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public ContentLookupApi get() {
        return provideInstance(this.module, this.retrofitBuilderProvider, this.serviceConfigProvider);
    }
}
