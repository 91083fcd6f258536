/*
 * Provides a TokenAuthenticator built by NetworkModule.provideTokenAuthenticatorHelper from a
 * NetworkLogger. Each get() resolves the logger provider, passes the logger through
 * proxyProvideSession to the module and returns the checked result. No instance is held, so the
 * module runs on every call.
 */
package com.veldetro.network.framework.di;

import com.veldetro.network.framework.NetworkLogger;
import com.veldetro.network.framework.TokenAuthenticator;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProvideSessionFactory implements Provider<TokenAuthenticator> {
    private final NetworkModule module;

    private final Provider<NetworkLogger> loggerProvider;

    public ProvideSessionFactory(NetworkModule paramNetworkModule, Provider<NetworkLogger> paramProvider) {
        this.module = paramNetworkModule;
        this.loggerProvider = paramProvider;
    }

    /**
     * Equivalent to calling the constructor.
     */
    public static ProvideSessionFactory create(NetworkModule paramNetworkModule, Provider<NetworkLogger> paramProvider) {
        return new ProvideSessionFactory(paramNetworkModule, paramProvider);
    }

    public static TokenAuthenticator provideInstance(NetworkModule paramNetworkModule, Provider<NetworkLogger> paramProvider) {
        return proxyProvideSession(paramNetworkModule, paramProvider.get());
    }

    public static TokenAuthenticator proxyProvideSession(NetworkModule paramNetworkModule, NetworkLogger paramNetworkLogger) {
        // When the module returns null, checkNotNull throws a NullPointerException with this
        // message, so the caller never gets a null authenticator.
        return Preconditions.checkNotNull(paramNetworkModule.provideTokenAuthenticatorHelper(paramNetworkLogger), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public TokenAuthenticator get() {
        return provideInstance(this.module, this.loggerProvider);
    }
}
