/*
 * Provides a ServiceProvider by passing a TokenAuthenticator to
 * RetrofitServiceFactory.provideTokenAuthenticator. get() sends the module and the authenticator
 * provider to provideInstance, which resolves the authenticator and calls
 * proxyProvideSessionManager for the module call and null check. No result is cached, so each
 * get() resolves the authenticator again and repeats the module call.
 */
package com.veldetro.network.framework.di;

import com.veldetro.network.framework.ServiceProvider;
import com.veldetro.network.framework.TokenAuthenticator;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProvideSessionManagerFactory implements Provider<ServiceProvider> {
    private final RetrofitServiceFactory module;

    private final Provider<TokenAuthenticator> tokenAuthenticatorProvider;

    /**
     * No validation is done here; nulls fail only inside get().
     */
    public ProvideSessionManagerFactory(RetrofitServiceFactory paramRetrofitServiceFactory, Provider<TokenAuthenticator> paramProvider) {
        this.module = paramRetrofitServiceFactory;
        this.tokenAuthenticatorProvider = paramProvider;
    }

    public static ProvideSessionManagerFactory create(RetrofitServiceFactory paramRetrofitServiceFactory, Provider<TokenAuthenticator> paramProvider) {
        return new ProvideSessionManagerFactory(paramRetrofitServiceFactory, paramProvider);
    }

    public static ServiceProvider provideInstance(RetrofitServiceFactory paramRetrofitServiceFactory, Provider<TokenAuthenticator> paramProvider) {
        return proxyProvideSessionManager(paramRetrofitServiceFactory, paramProvider.get());
    }

    public static ServiceProvider proxyProvideSessionManager(RetrofitServiceFactory paramRetrofitServiceFactory, TokenAuthenticator paramTokenAuthenticator) {
        // A null ServiceProvider from the module is turned into a NullPointerException with this
        // message.
        return Preconditions.checkNotNull(paramRetrofitServiceFactory.provideTokenAuthenticator(paramTokenAuthenticator), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public ServiceProvider get() {
        return provideInstance(this.module, this.tokenAuthenticatorProvider);
    }
}
