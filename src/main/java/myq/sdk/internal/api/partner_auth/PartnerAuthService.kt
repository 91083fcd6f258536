/*
 * Exchanges a subject token and acr values for a DeliverySetupToken through the identity auth
 * method of the network client. authenticatePartner wraps the caller's lambda in a TokenCallback,
 * which, as the AuthResultListener, turns the success flag into Success with the token or an
 * Error.
 */
package myq.sdk.internal.api.partner_auth

import com.veldetro.network.framework.model.auth.DeliverySetupToken
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.communication.ApiCommunicator
import myq.sdk.common.misc.communication.method.IdentityAuthMethod.AuthResultListener
import myq.sdk.external.api.model.ApiError
import myq.sdk.internal.api.ApiResult

class PartnerAuthService(
    private val networkClient: ApiCommunicator = MyQTools.networkClient
) : PartnerAuthApi {
    override fun authenticatePartner(
        subjectToken: String,
        acrValues: String,
        callback: (ApiResult<ApiError, DeliverySetupToken>) -> Unit
    ) {
        val listener = TokenCallback(callback)

        networkClient.identityAuthMethod
            .exchangeSubjectToken(subjectToken, acrValues, listener)
    }

    class TokenCallback(
        private val callback: (ApiResult<ApiError, DeliverySetupToken>) -> Unit
    ) : AuthResultListener {
        override fun onResult(
            success: Boolean,
            response: Int?,
            error: String,
            auth: DeliverySetupToken
        ) {
            if (success) {
                callback(ApiResult.Success(auth))
            } else {
                // Only the numeric response is kept and the error string is dropped; a null
                // response produces the message "null".
                callback(ApiResult.Error(ApiError.UnknownApiError("$response")))
            }
        }
    }
}
