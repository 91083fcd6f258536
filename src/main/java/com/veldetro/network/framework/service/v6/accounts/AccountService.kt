/*
 * Sends the v6 account requests for update, creation and listing. Every request fixes
 * ApiVersion.v6_0.value as its first argument instead of taking a version from the caller. Each
 * built call then goes through ApiService.enqueueCall with the callback, the response class and a
 * label. The Retrofit interface is injected in init and must be set before any method runs.
 */
package com.veldetro.network.framework.service.v6.accounts

import com.veldetro.network.ApiVersion
import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.di.FrameworkComponentHolder
import com.veldetro.network.framework.model.v6.account.CreateAccount
import com.veldetro.network.framework.model.v6.account.CreateAccountResponse
import com.veldetro.network.framework.model.v6.account.UpdateAccount
import com.veldetro.network.framework.model.v6.accounts.AccountsV6Dto
import com.veldetro.network.framework.network.retrofit.v6.accounts.AccountsApi
import com.veldetro.network.framework.service.ApiService
import com.veldetro.network.framework.service.api.v6.accounts.AccountsApi as AccountsServiceApi
import javax.inject.Inject

/**
 * concrete api class for registering, listing, and updating account information
 */
class AccountService : ApiService(), AccountsServiceApi {

    @Inject
    lateinit var accountServiceV6: AccountsApi

    /**
     * Fills the lateinit accountServiceV6 during construction, so every method below can use it
     * straight away.
     */
    init {
        FrameworkComponentHolder.getComponent().injectAccountService(this)
    }

    /**
     * The update returns no body, so the Void callback is paired with Void::class.java.
     */
    override fun updateAccount(accountId: String, data: UpdateAccount, callback: RequestCallback<Void>) {
        enqueueCall(
            accountServiceV6.updateAccount(ApiVersion.v6_0.value, accountId, data),
            callback,
            Void::class.java, "update"
        )
    }

    /**
     * The service method is registerAccount, but it calls the Retrofit createAccount method, and
     * the label follows that Retrofit name.
     */
    override fun registerAccount(data: CreateAccount, callback: RequestCallback<CreateAccountResponse>) {
        enqueueCall(
            accountServiceV6.createAccount(ApiVersion.v6_0.value, data),
            callback,
            CreateAccountResponse::class.java, "createAccount"
        )
    }

    /**
     * Apart from the fixed version, listing needs no argument, and its label is "getAll".
     */
    override fun listAccounts(callback: RequestCallback<AccountsV6Dto>) {
        enqueueCall(
            accountServiceV6.getAccounts(ApiVersion.v6_0.value),
            callback,
            AccountsV6Dto::class.java, "getAll"
        )
    }
}
