/*
 * Runs the authorization token flow against the core service API. It builds the browser
 * authorization URL for a code challenge, exchanges an auth code or a subject token for tokens,
 * refreshes the access token and revokes a token. Environment flags in SdkSettings choose the
 * identity host and auth mode that go into the URL. Each network call gets a private adapter that
 * converts the framework's response into the listener's success flag, status code, message and
 * token object. On failure the token adapters substitute a blank placeholder token, so the
 * listener's non-null token parameter is still filled.
 */
package myq.sdk.common.misc.communication.method

import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.ServiceProvider
import com.veldetro.network.framework.model.auth.AuthorizeParameters
import com.veldetro.network.framework.model.auth.DeliverySetupToken
import com.veldetro.network.framework.model.auth.TokenResponse
import com.veldetro.network.framework.network.GenericNetworkResponse
import myq.sdk.common.misc.MyQUtils
import myq.sdk.common.misc.SdkSettings
import myq.sdk.data.model.communication.Communication

class IdentityAuthMethod(private val framework: ServiceProvider) {

    interface TokenResultListener {
        fun onResult(success: Boolean, responseCode: Int?, responseMessage: String, accessToken: TokenResponse)
    }

    interface AuthResultListener {
        fun onResult(success: Boolean, responseCode: Int?, responseMessage: String, authResponse: DeliverySetupToken)
    }

    /**
     * Only the SBDCraftsman environment selects CRAFTSMAN; LiftMaster and every other environment
     * fall through to MYQ.
     */
    private fun selectAuthMode(): AuthorizeParameters.AuthMode =
        if (SdkSettings.environment.isLiftMaster) {
            AuthorizeParameters.AuthMode.MYQ
        } else if (SdkSettings.environment.isSBDCraftsman) {
            AuthorizeParameters.AuthMode.CRAFTSMAN
        } else {
            AuthorizeParameters.AuthMode.MYQ
        }

    /**
     * Checks dev, then preprod, then prod; an environment matching none of these flags gets the
     * same host as prod.
     */
    private fun getIdentityHost(): String {
        return if (SdkSettings.environment.isDevEnv) {
            "auth-dev.example"
        } else if (SdkSettings.environment.isPreprodEnv) {
            "auth-preprod.example"
        } else if (SdkSettings.environment.isProdEnv) {
            "auth.example"
        } else {
            "auth.example"
        }
    }

    /**
     * The region is language and country joined by a hyphen: for example, language en and country
     * US give en-US. signup and forceLogin pass unchanged into the parameters the framework turns
     * into the URL.
     */
    fun getAuthorizationUrl(codeChallenge: String, signup: Boolean, forceLogin: Boolean): String {
        val language = MyQUtils.getLanguageCode()
        val country = MyQUtils.getCountryCode()
        val region = "$language-$country"

        val params = AuthorizeParameters(
            identityHost = getIdentityHost(),
            codeChallenge = codeChallenge,
            region = region,
            authMode = selectAuthMode(),
            signup = signup,
            forceLogin = forceLogin
        )

        return framework.coreServiceApi.buildAuthorizeUrl(params)
    }

    /**
     * This uses TokenResultAdapter, which reports a DeliverySetupToken to an AuthResultListener.
     */
    fun exchangeSubjectToken(subjectToken: String, acrValues: String, callback: AuthResultListener) {
        framework.coreServiceApi.exchangeToken(
            subjectToken,
            acrValues,
            callback = TokenResultAdapter(callback)
        )
    }

    /**
     * Pairs with AuthResultAdapter, which reports a TokenResponse to a TokenResultListener.
     */
    fun exchangeAuthCode(authCode: String, verifier: String, callback: TokenResultListener) {
        framework.coreServiceApi.requestAccessToken(
            authCode,
            verifier,
            callback = AuthResultAdapter(callback)
        )
    }

    fun refreshToken(callback: TokenResultListener) {
        framework.coreServiceApi.refreshAccessToken(
            RefreshTokenAdapter(callback)
        )
    }

    /**
     * The adapter takes onFailure before onSuccess, matching the argument order here.
     */
    fun revokeToken(token: String, onSuccess: () -> Unit, onFailure: (Throwable) -> Unit) {
        framework.coreServiceApi.revokeToken(
            token,
            callback = RevokeTokenAdapter(onFailure, onSuccess)
        )
    }

    private class TokenResultAdapter(
        private val listener: AuthResultListener
    ) : RequestCallback<DeliverySetupToken>() {

        override fun onSuccess(networkResponse: GenericNetworkResponse<DeliverySetupToken>) {
            val serviceResponse = Communication.ApiResult(networkResponse)
            // Success is reported only when the result carries no error and the response has a
            // parsed model; an error-free response with a null body also falls through to
            // deliverError.
            if (serviceResponse.isEmptyError) {
                val model = networkResponse.model
                if (model != null) {
                    listener.onResult(
                        success = serviceResponse.isEmptyError,
                        responseCode = networkResponse.statusCode,
                        responseMessage = serviceResponse.errorMessage,
                        authResponse = model
                    )
                    return
                }
            }
            deliverError(serviceResponse)
        }

        override fun onError(throwable: Throwable) {
            deliverError(Communication.ApiResult(throwable))
        }

        /**
         * Shared failure path for error responses and thrown errors. The status code is always
         * null here, even when a response arrived, and a blank DeliverySetupToken fills the
         * required token argument.
         */
        private fun deliverError(serviceResponse: Communication.ApiResult) {
            listener.onResult(
                success = serviceResponse.isEmptyError,
                responseCode = null,
                responseMessage = serviceResponse.errorMessage,
                authResponse = DeliverySetupToken("")
            )
        }
    }

    private class AuthResultAdapter(
        private val listener: TokenResultListener
    ) : RequestCallback<TokenResponse>() {

        override fun onSuccess(networkResponse: GenericNetworkResponse<TokenResponse>) {
            val serviceResponse = Communication.ApiResult(networkResponse)
            // Same rule as TokenResultAdapter: it needs both an error-free result and a non-null
            // model.
            if (serviceResponse.isEmptyError) {
                val model = networkResponse.model
                if (model != null) {
                    listener.onResult(
                        success = serviceResponse.isEmptyError,
                        responseCode = networkResponse.statusCode,
                        responseMessage = serviceResponse.errorMessage,
                        accessToken = model
                    )
                    return
                }
            }
            deliverError(serviceResponse)
        }

        override fun onError(throwable: Throwable) {
            deliverError(Communication.ApiResult(throwable))
        }

        /**
         * Like TokenResultAdapter.deliverError, but with a blank TokenResponse of empty strings
         * and zero as the placeholder.
         */
        private fun deliverError(serviceResponse: Communication.ApiResult) {
            listener.onResult(
                success = serviceResponse.isEmptyError,
                responseCode = null,
                responseMessage = serviceResponse.errorMessage,
                accessToken = TokenResponse("", 0L, "", "")
            )
        }
    }

    private class RefreshTokenAdapter(
        private val listener: TokenResultListener
    ) : RequestCallback<TokenResponse>() {

        override fun onSuccess(networkResponse: GenericNetworkResponse<TokenResponse>) {
            val serviceResponse = Communication.ApiResult(networkResponse)

            if (serviceResponse.isEmptyError) {
                val model = networkResponse.model
                if (model != null) {
                    listener.onResult(
                        success = serviceResponse.isEmptyError,
                        responseCode = networkResponse.statusCode,
                        responseMessage = serviceResponse.errorMessage,
                        accessToken = model
                    )
                    return
                }
            }

            // Builds the failure message. An error-free result at this point means the body was
            // missing, and the message says so; a real error keeps its code and message.
            val error =
                if (serviceResponse.isEmptyError) {
                    Throwable(
                        "Refresh token failed: body is null. Code=${serviceResponse.errorCode}, message=${serviceResponse.errorMessage}"
                    )
                } else {
                    Throwable(
                        "Refresh token failed: code=${serviceResponse.errorCode}, message=${serviceResponse.errorMessage}"
                    )
                }

            // Unlike the other token adapters, this one keeps the HTTP status code of the
            // delivered response for the listener.
            deliverFailure(
                responseCode = networkResponse.statusCode,
                throwable = error
            )
        }

        override fun onError(throwable: Throwable) {
            deliverFailure(
                responseCode = null,
                throwable = throwable
            )
        }

        /**
         * Wraps the throwable in an ApiResult, so the listener's message is derived the same way
         * as for a thrown network error.
         */
        private fun deliverFailure(
            responseCode: Int?,
            throwable: Throwable
        ) {
            val serviceResponse = Communication.ApiResult(throwable)

            listener.onResult(
                success = serviceResponse.isEmptyError,
                responseCode = responseCode,
                responseMessage = serviceResponse.errorMessage,
                accessToken = TokenResponse("", 0L, "", "")
            )
        }
    }

    private class RevokeTokenAdapter(
        private val onFailure: (Throwable) -> Unit,
        private val onSuccess: () -> Unit
    ) : RequestCallback<Void>() {

        /**
         * Inside this override, onSuccess names the constructor's lambda property, so the call
         * below runs the caller's callback rather than recursing.
         */
        override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {
            if (networkResponse.isSuccessful) {
                onSuccess.invoke()
            } else {
                // A non-successful response becomes a RuntimeException carrying the error body, or
                // an empty message when there is none.
                onFailure.invoke(RuntimeException(networkResponse.errorBody ?: ""))
            }
        }

        override fun onError(throwable: Throwable) {
            onFailure.invoke(throwable)
        }
    }
}
