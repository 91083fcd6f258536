package com.veldetro.network.framework.di.v6;

import com.veldetro.network.framework.ServiceConfig;
import com.veldetro.network.framework.network.retrofit.v6.accounts.AccountAccessApi;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Supplies the AccountAccessApi built by AccountsModule.createAccountsDeleteApi from a Retrofit.Builder and a ServiceConfig.
 * Nothing is cached, so both providers are resolved on every get(), the builder first.
 */
public final class AccountsSummaryFactory implements Provider<AccountAccessApi> {
    private final AccountsModule module;

    private final Provider<Retrofit.Builder> retrofitBuilderProvider;

    private final Provider<ServiceConfig> serviceConfigProvider;

    public AccountsSummaryFactory(AccountsModule module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        this.module = module;
        this.retrofitBuilderProvider = retrofitBuilderProvider;
        this.serviceConfigProvider = serviceConfigProvider;
    }

    public static AccountsSummaryFactory create(AccountsModule module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        return new AccountsSummaryFactory(module, retrofitBuilderProvider, serviceConfigProvider);
    }

    public static AccountAccessApi provideInstance(AccountsModule module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        return proxyCreateAccountsDeleteApi(module, retrofitBuilderProvider.get(), serviceConfigProvider.get());
    }

    public static AccountAccessApi proxyCreateAccountsDeleteApi(AccountsModule module, Retrofit.Builder retrofitBuilder, ServiceConfig serviceConfig) {
        return Preconditions.checkNotNull(module.createAccountsDeleteApi(retrofitBuilder, serviceConfig), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public AccountAccessApi get() {
        return provideInstance(this.module, this.retrofitBuilderProvider, this.serviceConfigProvider);
    }
}
