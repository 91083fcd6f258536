/*
 * Reads and accepts data-protection terms through the injected DataProtectionApi, with the caller
 * choosing the ApiVersion for each request. Injection happens in the init block, before either
 * method can run.
 */
package com.veldetro.network.framework.service.v6.user_profile

import com.veldetro.network.ApiVersion
import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.di.FrameworkComponentHolder
import com.veldetro.network.framework.model.userservice.Terms
import com.veldetro.network.framework.network.retrofit.v6.profiles.DataProtectionApi
import com.veldetro.network.framework.service.ApiService
import com.veldetro.network.framework.service.api.v6.user_profile.GdprApi
import javax.inject.Inject

class GdprService : ApiService(), GdprApi {

    @Inject lateinit var api: DataProtectionApi

    init {
        FrameworkComponentHolder.getComponent().injectGdprService(this)
    }

    override fun acceptGdprTerms(callback: RequestCallback<Void>, apiVersion: ApiVersion) {
        // Accepting sends only the version value, with no terms identifier or body attached to the
        // request.
        enqueueCall(
            api.acceptTerms(apiVersion.value),
            callback,
            Void::class.java,
            "acceptGDPRTerms"
        )
    }

    override fun getGdprComplianceStatus(callback: RequestCallback<Terms>, apiVersion: ApiVersion) {
        // The status is typed as the userservice Terms model, the same class given here as the
        // expected response type.
        enqueueCall(
            api.getDataProtection(apiVersion.value),
            callback,
            Terms::class.java,
            "getGDPRComplianceStatus"
        )
    }
}
