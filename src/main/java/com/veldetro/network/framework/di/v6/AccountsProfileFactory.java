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

    public AccountsProfileFactory(AccountsExtraModule paramModule, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        this.module = paramModule;
        this.retrofitBuilderProvider = retrofitBuilderProvider;
        this.serviceConfigProvider = serviceConfigProvider;
    }

    public static AccountsProfileFactory create(AccountsExtraModule paramModule, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        return new AccountsProfileFactory(paramModule, retrofitBuilderProvider, serviceConfigProvider);
    }

    public static AccountDealerApi provideInstance(AccountsExtraModule paramModule, Provider<Retrofit.Builder> retrofitBuilderProvider, Provider<ServiceConfig> serviceConfigProvider) {
        return proxyCreateAccountsExtraApi(paramModule, retrofitBuilderProvider.get(), serviceConfigProvider.get());
    }

    public static AccountDealerApi proxyCreateAccountsExtraApi(AccountsExtraModule paramModule, Retrofit.Builder retrofitBuilder, ServiceConfig serviceConfig) {
        return Preconditions.checkNotNull(paramModule.createAccountsExtraApi(retrofitBuilder, serviceConfig), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public AccountDealerApi get() {
        return provideInstance(this.module, this.retrofitBuilderProvider, this.serviceConfigProvider);
    }
}
