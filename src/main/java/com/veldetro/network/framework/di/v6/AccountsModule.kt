package com.veldetro.network.framework.di.v6

import com.veldetro.network.framework.ServiceConfig
import com.veldetro.network.framework.network.retrofit.v6.accounts.AccountAccessApi
import com.veldetro.network.framework.network.retrofit.v6.accounts.AccountsApi
import com.veldetro.network.framework.network.retrofit.v6.accounts.InstallerApi
import retrofit2.Retrofit

/**
 * Every API in this module is rooted at accountsUrl, and relative paths in these interfaces resolve
 * against it.
 */
open class AccountsModule {

    /**
     * baseUrl() throws IllegalArgumentException when accountsUrl is not a parseable http(s) URL or
     * its path lacks a trailing '/'.
     */
    open fun createAccountsApi(retrofitBuilder: Retrofit.Builder, frameworkConfiguration: ServiceConfig): AccountsApi {
        return retrofitBuilder
            .baseUrl(frameworkConfiguration.getAccountsUrl())
            .build()
            .create(AccountsApi::class.java)
    }

    open fun createAccountsSettingsApi(retrofitBuilder: Retrofit.Builder, frameworkConfiguration: ServiceConfig): InstallerApi {
        return retrofitBuilder
            .baseUrl(frameworkConfiguration.getAccountsUrl())
            .build()
            .create(InstallerApi::class.java)
    }

    open fun createAccountsDeleteApi(retrofitBuilder: Retrofit.Builder, frameworkConfiguration: ServiceConfig): AccountAccessApi {
        return retrofitBuilder
            .baseUrl(frameworkConfiguration.getAccountsUrl())
            .build()
            .create(AccountAccessApi::class.java)
    }

}
