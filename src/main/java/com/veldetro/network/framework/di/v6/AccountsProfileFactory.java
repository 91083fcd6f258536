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

    public AccountsProfileFactory(AccountsExtraModule paramModule, Provider<Retrofit.Builder> paramProvider, Provider<ServiceConfig> paramProvider1) {
        this.module = paramModule;
        this.retrofitBuilderProvider = paramProvider;
        this.serviceConfigProvider = paramProvider1;
    }

    public static AccountsProfileFactory create(AccountsExtraModule paramModule, Provider<Retrofit.Builder> paramProvider, Provider<ServiceConfig> paramProvider1) {
        return new AccountsProfileFactory(paramModule, paramProvider, paramProvider1);
    }

    public static AccountDealerApi provideInstance(AccountsExtraModule paramModule, Provider<Retrofit.Builder> paramProvider, Provider<ServiceConfig> paramProvider1) {
        return proxyCreateAccountsExtraApi(paramModule, paramProvider.get(), paramProvider1.get());
    }

    public static AccountDealerApi proxyCreateAccountsExtraApi(AccountsExtraModule paramModule, Retrofit.Builder paramRetrofit, ServiceConfig paramServiceConfig) {
        return Preconditions.checkNotNull(paramModule.createAccountsExtraApi(paramRetrofit, paramServiceConfig), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public AccountDealerApi get() {
        return provideInstance(this.module, this.retrofitBuilderProvider, this.serviceConfigProvider);
    }
}
