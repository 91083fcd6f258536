/*
 * Lists and removes the guests of an account through an injected AccountUserApi client. Both
 * methods build their call with the fixed ApiVersion.v6_0 value, so callers cannot pick a version.
 * Each call goes to the inherited enqueueCall with the expected response class and a short label.
 */
package com.veldetro.network.framework.service.v6.guest_access

import com.veldetro.network.ApiVersion
import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.di.FrameworkComponentHolder
import com.veldetro.network.framework.model.v6.accountguests.AccountGuests
import com.veldetro.network.framework.network.retrofit.v6.guestaccess.AccountUserApi
import com.veldetro.network.framework.service.ApiService
import com.veldetro.network.framework.service.api.v6.guest_access.GuestApi
import javax.inject.Inject

internal class AccountGuestsService : ApiService(), GuestApi {

    @Inject
    lateinit var accountGuestsServiceV6: AccountUserApi

    init {
        FrameworkComponentHolder.getComponent().injectAccountGuestsService(this)
    }

    /**
     * Guests are fetched with the client's getAccountUsers; the result is read as AccountGuests
     * and labelled "getAll".
     */
    override fun getGuests(accountId: String, callback: RequestCallback<AccountGuests>) {
        val call = accountGuestsServiceV6.getAccountUsers(ApiVersion.v6_0.value, accountId)
        enqueueCall(call, callback, AccountGuests::class.java, "getAll")
    }

    override fun removeGuest(
        accountId: String,
        accountGuestId: String,
        callback: RequestCallback<Void>
    ) {
        // Removal calls deleteAccountUser with the guest id, and Void::class.java means the
        // callback gets no typed body.
        val call = accountGuestsServiceV6.deleteAccountUser(
            ApiVersion.v6_0.value,
            accountId,
            accountGuestId
        )
        enqueueCall(call, callback, Void::class.java, "delete")
    }
}
