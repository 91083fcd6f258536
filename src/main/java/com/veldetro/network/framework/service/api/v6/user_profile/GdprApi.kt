package com.veldetro.network.framework.service.api.v6.user_profile

import com.veldetro.network.ApiVersion
import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.model.userservice.Terms

/**
 * GDPR-compliance operations.
 */
interface GdprApi {
    fun acceptGdprTerms(callback: RequestCallback<Void>, apiVersion: ApiVersion = ApiVersion.v6_0)

    fun getGdprComplianceStatus(
        callback: RequestCallback<Terms>,
        apiVersion: ApiVersion = ApiVersion.v6_0
    )
}
