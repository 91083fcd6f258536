package myq.sdk.common.misc.communication.method

import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.ServiceProvider
import com.veldetro.network.framework.model.partnerservice.PartnerAuthState
import com.veldetro.network.framework.network.GenericNetworkResponse
import com.veldetro.utility.helpers.Logger

/**
 * Asks the partner authorization service for the code and state that the partner's redirect URI
 * takes when an account is linked.
 */
class AmazonAuthorizationMethod(
    private val networkFramework: ServiceProvider
) {
    interface Callback {
        fun onAuthorizationResult(success: Boolean, errMessage: String, code: String, state: String)
    }

    fun authorizeAmazonKey(
        responseType: String,
        clientId: String,
        scope: String,
        redirectUri: String,
        state: String,
        callback: Callback
    ) {
        networkFramework.accountServiceApi.getOAuthCodeRedirect(
            responseType,
            clientId,
            scope,
            redirectUri,
            state,
            AuthorizationCallback(callback)
        )
    }

    /**
     * A response that is not successful reports its error body; a thrown error reports its message.
     */
    private class AuthorizationCallback(
        private val callback: Callback
    ) : RequestCallback<PartnerAuthState>() {
        override fun onError(throwable: Throwable) {
            Logger.errorObject(this, "Call to authorizeAmazonKey failed${throwable.message}")
            callback.onAuthorizationResult(false, throwable.message ?: "", "", "")
        }

        override fun onSuccess(networkResponse: GenericNetworkResponse<PartnerAuthState>) {
            val authState = networkResponse.model
            if (networkResponse.isSuccessful && authState != null) {
                callback.onAuthorizationResult(true, "", authState.code, authState.state)
            } else {
                callback.onAuthorizationResult(false, networkResponse.errorBody ?: "", "", "")
            }
        }
    }
}
