/*
 * Provides a Retrofit.Builder made by NetworkModule.provideRetrofitBuilder from an OkHttpClient
 * and a Gson instance. get() goes through provideInstance into proxyProvideRetrofitBuilder, where
 * the module call happens and null is rejected. With no caching here, each get() resolves the
 * client again and asks the module again.
 */
package com.veldetro.network.framework.di;

import com.google.gson.Gson;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

public final class ProvideRetrofitBuilderFactory implements Provider<Retrofit.Builder> {
    private final NetworkModule module;

    private final Provider<OkHttpClient> okHttpClientProvider;

    private final Provider<Gson> gsonProvider;

    public ProvideRetrofitBuilderFactory(NetworkModule paramNetworkModule, Provider<OkHttpClient> paramProvider, Provider<Gson> paramProvider1) {
        this.module = paramNetworkModule;
        this.okHttpClientProvider = paramProvider;
        this.gsonProvider = paramProvider1;
    }

    public static ProvideRetrofitBuilderFactory create(NetworkModule paramNetworkModule, Provider<OkHttpClient> paramProvider, Provider<Gson> paramProvider1) {
        return new ProvideRetrofitBuilderFactory(paramNetworkModule, paramProvider, paramProvider1);
    }

    public static Retrofit.Builder provideInstance(NetworkModule paramNetworkModule, Provider<OkHttpClient> paramProvider, Provider<Gson> paramProvider1) {
        // Java evaluates these arguments left to right, so an exception from the client provider
        // prevents the Gson provider from being called.
        return proxyProvideRetrofitBuilder(paramNetworkModule, paramProvider.get(), paramProvider1.get());
    }

    public static Retrofit.Builder proxyProvideRetrofitBuilder(NetworkModule paramNetworkModule, OkHttpClient paramOkHttpClient, Gson paramGson) {
        // A null from the module raises a NullPointerException with this message.
        return Preconditions.checkNotNull(paramNetworkModule.provideRetrofitBuilder(paramOkHttpClient, paramGson), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public Retrofit.Builder get() {
        return provideInstance(this.module, this.okHttpClientProvider, this.gsonProvider);
    }
}
