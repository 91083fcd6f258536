package com.veldetro.network.framework.di.v6

import com.veldetro.network.framework.ServiceConfig
import com.veldetro.network.framework.network.retrofit.v6.accounts.AccountDealerApi
import retrofit2.Retrofit

open class AccountsExtraModule {

    /**
     * AccountDealerApi resolves against dealerDiagnosticsUrl, not the accountsUrl host that
     * AccountsModule uses for the other account APIs.
     */
    open fun createAccountsExtraApi(retrofitBuilder: Retrofit.Builder, frameworkConfiguration: ServiceConfig): AccountDealerApi {
        return retrofitBuilder
            .baseUrl(frameworkConfiguration.getDealerDiagnosticsUrl())
            .build()
            .create(AccountDealerApi::class.java)
    }

}
