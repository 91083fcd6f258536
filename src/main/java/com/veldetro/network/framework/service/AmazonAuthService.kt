/*
 * Requests an OAuth authorization from the injected OAuthService and hands the call to
 * ApiService.enqueueCall, along with the callback, the expected PartnerAuthState type and the
 * method's name.
 */
package com.veldetro.network.framework.service

import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.di.FrameworkComponentHolder
import com.veldetro.network.framework.model.partnerservice.PartnerAuthState
import com.veldetro.network.framework.network.retrofit.OAuthService
import javax.inject.Inject

class AmazonAuthService : ApiService() {

    @Inject
    lateinit var amazonServiceRequests: OAuthService

    init {
        // Runs on construction, so amazonServiceRequests is set before getOAuthCodeRedirect can
        // read it.
        FrameworkComponentHolder.getComponent().injectAmazonAuthService(this)
    }

    fun getOAuthCodeRedirect(
        responseType: String,
        clientId: String, scope: String, redirectUri: String, state: String,
        callback: RequestCallback<PartnerAuthState>
    ) {
        val request = amazonServiceRequests.authorize(
            responseType,
            clientId,
            scope,
            redirectUri,
            state
        )
        // ::getOAuthCodeRedirect.name is the string "getOAuthCodeRedirect", taken from the
        // reference so it follows a rename.
        enqueueCall(request, callback, PartnerAuthState::class.java, ::getOAuthCodeRedirect.name)
    }
}
