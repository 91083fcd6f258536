/*
 * Builds the two history Retrofit clients from a caller-supplied Retrofit.Builder and
 * ServiceConfig: AccountHistoryApi on historyUrl and DeviceHistoryApi on historyDetailUrl. Each
 * factory sets its base URL, builds a new Retrofit and returns a proxy for one interface, and the
 * module keeps no state.
 */
package com.veldetro.network.framework.di.v6

import com.veldetro.network.framework.ServiceConfig
import com.veldetro.network.framework.network.retrofit.v6.accounthistory.AccountHistoryApi
import com.veldetro.network.framework.network.retrofit.v6.accounthistory.DeviceHistoryApi
import retrofit2.Retrofit

open class AccountHistoryModule {

    open fun createAccountHistoryApi(retrofitBuilder: Retrofit.Builder, frameworkConfiguration: ServiceConfig): AccountHistoryApi {
        // baseUrl mutates the passed builder, but build() copies the current base, so later
        // factory calls do not change this client.
        return retrofitBuilder
            .baseUrl(frameworkConfiguration.getHistoryUrl())
            .build()
            .create(AccountHistoryApi::class.java)
    }

    /**
     * This uses historyDetailUrl, not historyUrl, so this API can point at a different host from
     * createAccountHistoryApi.
     */
    open fun createAccountHistoryExportApi(retrofitBuilder: Retrofit.Builder, frameworkConfiguration: ServiceConfig): DeviceHistoryApi {
        return retrofitBuilder
            .baseUrl(frameworkConfiguration.getHistoryDetailUrl())
            .build()
            .create(DeviceHistoryApi::class.java)
    }

}
