/*
 * Adapts the injected Retrofit account-history interface to the service-level interface. Each
 * method builds a Retrofit call and hands it to enqueueCall, inherited from ApiService, together
 * with the caller's callback, the expected response class and a short label. The only state is the
 * injected field.
 */
package com.veldetro.network.framework.service.v6.accounthistory

import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.di.FrameworkComponentHolder
import com.veldetro.network.framework.model.v6.history.account.AccountHistoryListV6Dto
import com.veldetro.network.framework.network.retrofit.v6.accounthistory.AccountHistoryApi
import com.veldetro.network.framework.service.ApiService
import com.veldetro.network.framework.service.api.v6.accounthistory.AccountHistoryApi as AccountHistoryServiceApi
import javax.inject.Inject

class AccountHistoryService : ApiService(), AccountHistoryServiceApi {
    @Inject
    lateinit var accountHistoryServiceV6: AccountHistoryApi

    /**
     * Runs at construction, so the lateinit field is set before any method can reach it; reading
     * it unset throws UninitializedPropertyAccessException.
     */
    init {
        FrameworkComponentHolder.getComponent().injectAccountHistoryService(this)
    }

    /**
     * A null continuationToken is passed through unchanged to the Retrofit method.
     */
    override fun getAccountHistory(
        accountId: String,
        continuationToken: String?,
        callback: RequestCallback<AccountHistoryListV6Dto>
    ) {
        enqueueCall(
            accountHistoryServiceV6.getAccountHistory(accountId, continuationToken),
            callback,
            AccountHistoryListV6Dto::class.java,
            "get"
        )
    }

    override fun deleteAccountHistory(accountId: String, callback: RequestCallback<Void>) {
        // The callback is typed Void, so Void::class.java is passed as the response class.
        enqueueCall(accountHistoryServiceV6.deleteAccountHistory(accountId), callback, Void::class.java, "delete");
    }

}
