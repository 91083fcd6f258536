/*
 * Fetches a contact id through the injected retrofit SalesforceContactApi. That API is aliased to
 * SalesforceContactIdApi because the implemented service interface has the same simple name. The
 * single method sends only the caller's ApiVersion value and expects a
 * GetSalesforceContactIdResponseV6Dto. The init block performs injection, so the field is set once
 * the constructor returns.
 */
package com.veldetro.network.framework.service.v6.user_profile

import com.veldetro.network.ApiVersion
import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.di.FrameworkComponentHolder
import com.veldetro.network.framework.model.v6.myprofile.GetSalesforceContactIdResponseV6Dto
import com.veldetro.network.framework.network.retrofit.v6.profiles.SalesforceContactApi as SalesforceContactIdApi
import com.veldetro.network.framework.service.ApiService
import com.veldetro.network.framework.service.api.v6.user_profile.SalesforceContactApi
import javax.inject.Inject

class SalesforceContactIdService : ApiService(), SalesforceContactApi {

    @Inject lateinit var salesforceContactIdServiceV6Api: SalesforceContactIdApi

    init {
        FrameworkComponentHolder.getComponent().injectSalesforceContactIdService(this)
    }

    override fun getSalesforceContactId(
        callback: RequestCallback<GetSalesforceContactIdResponseV6Dto>,
        apiVersion: ApiVersion,
    ) {
        // No profile or account id is passed, so the request depends only on the version value.
        enqueueCall(
            salesforceContactIdServiceV6Api.getSalesforceContact(
                apiVersion.value,
            ),
            callback,
            GetSalesforceContactIdResponseV6Dto::class.java,
            "getSalesforceContactId"
        )
    }
}
