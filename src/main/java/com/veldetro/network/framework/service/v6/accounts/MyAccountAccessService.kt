/*
 * Fetches the current user's account access through the injected AccountAccessApi. The version is
 * fixed at ApiVersion.v6_0, and the result is delivered through ApiService.enqueueCall as a
 * MyAccountAccessV6Dto.
 */
package com.veldetro.network.framework.service.v6.accounts

import com.veldetro.network.ApiVersion
import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.di.FrameworkComponentHolder
import com.veldetro.network.framework.model.v6.myaccountaccess.MyAccountAccessV6Dto
import com.veldetro.network.framework.network.retrofit.v6.accounts.AccountAccessApi
import com.veldetro.network.framework.service.ApiService
import com.veldetro.network.framework.service.api.v6.accounts.MyAccountAccessApi
import javax.inject.Inject

class MyAccountAccessService : ApiService(), MyAccountAccessApi {

    @Inject
    lateinit var myAccountAccessServiceV6: AccountAccessApi

    init {
        // Fills the lateinit field at construction, so getMyAccountAccess never reads it unset.
        FrameworkComponentHolder.getComponent().injectMyAccountAccessService(this)
    }

    /**
     * Needs no ids because the request concerns the caller's own access.
     */
    override fun getMyAccountAccess(callback: RequestCallback<MyAccountAccessV6Dto>) {
        enqueueCall(
            myAccountAccessServiceV6.getAccountAccess(ApiVersion.v6_0.value), callback,
            MyAccountAccessV6Dto::class.java, "get"
        )
    }

}
