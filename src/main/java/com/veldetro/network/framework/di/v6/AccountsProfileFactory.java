package com.veldetro.network.framework.di.v6;

import com.veldetro.network.framework.ServiceConfig;
import com.veldetro.network.framework.network.retrofit.v6.accounts.AccountDealerApi;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import retrofit2.Retrofit;

/**
 * Supplies the AccountDealerApi built by AccountsExtraModule.createAccountsExtraApi from a Retrofit.Builder and a ServiceConfig.
 * Nothing is cached, so both providers are resolved on every get(), the builder first.
 */
public final class AccountsProfileFactory implements Provider<AccountDealerApi> {
    private final AccountsExtraModule module;

    private final Provider<Retrofit.Builder> retrofitBuilderProvider;

    private final Provider<ServiceConfig> serviceConfigProvider;

    public AccountsProfileFactory(AccountsExtraModule module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        this.module = module;
        this.retrofitBuilderProvider = retrofitBuilderProvider;
        this.serviceConfigProvider = serviceConfigProvider;
    }

    public static AccountsProfileFactory create(AccountsExtraModule module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        return new AccountsProfileFactory(module, retrofitBuilderProvider, serviceConfigProvider);
    }

    public static AccountDealerApi provideInstance(AccountsExtraModule module, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        return proxyCreateAccountsExtraApi(module, retrofitBuilderProvider.get(), serviceConfigProvider.get());
    }

    public static AccountDealerApi proxyCreateAccountsExtraApi(AccountsExtraModule module, Retrofit.Builder retrofitBuilder, ServiceConfig serviceConfig) {
        return Preconditions.checkNotNull(module.createAccountsExtraApi(retrofitBuilder, serviceConfig), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public AccountDealerApi get() {
        return provideInstance(this.module, this.retrofitBuilderProvider, this.serviceConfigProvider);
    }
}
