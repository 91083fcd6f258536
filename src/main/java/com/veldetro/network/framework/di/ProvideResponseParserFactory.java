/*
 * Provides an OAuthInterceptor2 by asking NetworkModule.providePrecheckInterceptor to build one
 * from a NetworkLogger. get() hands the module and logger provider to provideInstance, which
 * resolves the logger and calls proxyProvideResponseParser. No instance is cached, so the module
 * method runs on every get().
 */
package com.veldetro.network.framework.di;

import com.veldetro.network.framework.NetworkLogger;
import com.veldetro.network.framework.network.OAuthInterceptor2;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProvideResponseParserFactory implements Provider<OAuthInterceptor2> {
    private final NetworkModule module;

    private final Provider<NetworkLogger> loggerProvider;

    /**
     * Stores the references unchecked; a null only fails once get() uses it.
     */
    public ProvideResponseParserFactory(NetworkModule paramNetworkModule, Provider<NetworkLogger> paramProvider) {
        this.module = paramNetworkModule;
        this.loggerProvider = paramProvider;
    }

    public static ProvideResponseParserFactory create(NetworkModule paramNetworkModule, Provider<NetworkLogger> paramProvider) {
        return new ProvideResponseParserFactory(paramNetworkModule, paramProvider);
    }

    public static OAuthInterceptor2 provideInstance(NetworkModule paramNetworkModule, Provider<NetworkLogger> paramProvider) {
        return proxyProvideResponseParser(paramNetworkModule, paramProvider.get());
    }

    public static OAuthInterceptor2 proxyProvideResponseParser(NetworkModule paramNetworkModule, NetworkLogger paramNetworkLogger) {
        // A null return from the module becomes a NullPointerException with this message, never a
        // null OAuthInterceptor2.
        return Preconditions.checkNotNull(paramNetworkModule.providePrecheckInterceptor(paramNetworkLogger), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public OAuthInterceptor2 get() {
        return provideInstance(this.module, this.loggerProvider);
    }
}
