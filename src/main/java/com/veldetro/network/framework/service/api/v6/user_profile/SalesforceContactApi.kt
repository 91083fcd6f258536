package com.veldetro.network.framework.service.api.v6.user_profile

import com.veldetro.network.ApiVersion
import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.model.v6.myprofile.GetSalesforceContactIdResponseV6Dto

/**
 * Salesforce contact id lookup.
 */
interface SalesforceContactApi {
    fun getSalesforceContactId(
        callback: RequestCallback<GetSalesforceContactIdResponseV6Dto>,
        apiVersion: ApiVersion = ApiVersion.v6_0
    )
}
