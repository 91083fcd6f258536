/*
 * Provides the OkHttpClient built by NetworkModule.provideOkHttpClient from two interceptors, a
 * TokenAuthenticator, an OAuthInterceptor2, a ServiceConfig and a NetworkLogger. get() passes all
 * seven fields to provideInstance, which resolves the six providers and calls
 * proxyProvideOkHttpClient, where the module builds the client and a null result is rejected.
 * Nothing is cached here, so each get() resolves every provider again and returns whatever the
 * module produces for that call.
 */
package com.veldetro.network.framework.di;

import com.veldetro.network.framework.NetworkLogger;
import com.veldetro.network.framework.ServiceConfig;
import com.veldetro.network.framework.TokenAuthenticator;
import com.veldetro.network.framework.network.OAuthInterceptor;
import com.veldetro.network.framework.network.OAuthInterceptor2;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class ProvideOkHttpClientFactory implements Provider<OkHttpClient> {
    private final NetworkModule module;

    private final Provider<OAuthInterceptor> networkProvider;

    private final Provider<HttpLoggingInterceptor> loggingProvider;

    private final Provider<TokenAuthenticator> tokenAuthenticatorProvider;

    private final Provider<OAuthInterceptor2> parserProvider;

    private final Provider<ServiceConfig> serviceConfigProvider;

    private final Provider<NetworkLogger> loggerProvider;

    /**
     * Parameters map to fields purely by position. paramProvider is the OAuthInterceptor provider,
     * paramProvider1 the logging interceptor, paramProvider2 the authenticator, paramProvider3 the
     * OAuthInterceptor2, paramProvider4 the config and paramProvider5 the logger. All six generic
     * types differ, so a swapped pair of providers fails to compile.
     */
    public ProvideOkHttpClientFactory(NetworkModule paramNetworkModule, Provider<OAuthInterceptor> paramProvider, Provider<HttpLoggingInterceptor> paramProvider1, Provider<TokenAuthenticator> paramProvider2, Provider<OAuthInterceptor2> paramProvider3, Provider<ServiceConfig> paramProvider4, Provider<NetworkLogger> paramProvider5) {
        this.module = paramNetworkModule;
        this.networkProvider = paramProvider;
        this.loggingProvider = paramProvider1;
        this.tokenAuthenticatorProvider = paramProvider2;
        this.parserProvider = paramProvider3;
        this.serviceConfigProvider = paramProvider4;
        this.loggerProvider = paramProvider5;
    }

    public static ProvideOkHttpClientFactory create(NetworkModule paramNetworkModule, Provider<OAuthInterceptor> paramProvider, Provider<HttpLoggingInterceptor> paramProvider1, Provider<TokenAuthenticator> paramProvider2, Provider<OAuthInterceptor2> paramProvider3, Provider<ServiceConfig> paramProvider4, Provider<NetworkLogger> paramProvider5) {
        return new ProvideOkHttpClientFactory(paramNetworkModule, paramProvider, paramProvider1, paramProvider2, paramProvider3, paramProvider4, paramProvider5);
    }

    public static OkHttpClient provideInstance(NetworkModule paramNetworkModule, Provider<OAuthInterceptor> paramProvider, Provider<HttpLoggingInterceptor> paramProvider1, Provider<TokenAuthenticator> paramProvider2, Provider<OAuthInterceptor2> paramProvider3, Provider<ServiceConfig> paramProvider4, Provider<NetworkLogger> paramProvider5) {
        // Providers are resolved in parameter order, so an exception from one stops the later ones
        // and the module call.
        return proxyProvideOkHttpClient(paramNetworkModule, paramProvider.get(), paramProvider1.get(), paramProvider2.get(), paramProvider3.get(), paramProvider4.get(), paramProvider5.get());
    }

    public static OkHttpClient proxyProvideOkHttpClient(NetworkModule paramNetworkModule, OAuthInterceptor paramOAuthInterceptor, HttpLoggingInterceptor paramHttpLoggingInterceptor, TokenAuthenticator paramTokenAuthenticator, OAuthInterceptor2 paramOAuthInterceptor2, ServiceConfig paramServiceConfig, NetworkLogger paramNetworkLogger) {
        // checkNotNull throws a NullPointerException with this message if the module returns null,
        // so get() always yields a client or throws.
        return Preconditions.checkNotNull(paramNetworkModule.provideOkHttpClient(paramOAuthInterceptor, paramHttpLoggingInterceptor, paramTokenAuthenticator, paramOAuthInterceptor2, paramServiceConfig, paramNetworkLogger), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public OkHttpClient get() {
        return provideInstance(this.module, this.networkProvider, this.loggingProvider, this.tokenAuthenticatorProvider, this.parserProvider, this.serviceConfigProvider, this.loggerProvider);
    }
}
