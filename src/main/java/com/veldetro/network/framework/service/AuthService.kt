/*
 * Builds the requests of an authorization-code sign-in that uses a code verifier: the authorize
 * URL for the browser step, the code-for-token request, a token exchange for delivery setup,
 * refresh, revoke and a separate access-token fetch. Each request method fills a map of values
 * keyed by AuthConstant entries. It passes the call that the injected TokenService returns to the
 * inherited enqueueCall, together with the callback, the expected response class and a label. Only
 * requestAccessToken waits on appCheckTokenProvider before it builds its call.
 */
package com.veldetro.network.framework.service

import com.veldetro.network.framework.AppCheckTokenAcquired
import com.veldetro.network.framework.AppCheckTokenError
import com.veldetro.network.framework.EmptyState
import com.veldetro.network.framework.Observer
import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.acquireAppCheckTokenSafely
import com.veldetro.network.framework.di.FrameworkComponentHolder
import com.veldetro.network.framework.model.auth.AuthConstant
import com.veldetro.network.framework.model.auth.AuthorizeParameters
import com.veldetro.network.framework.model.auth.DeliverySetupToken
import com.veldetro.network.framework.model.auth.LwaAccessToken
import com.veldetro.network.framework.model.auth.TokenResponse
import com.veldetro.network.framework.model.route_tag.RouteTag
import com.veldetro.network.framework.network.retrofit.TokenService
import java.util.HashMap
import javax.inject.Inject
import okhttp3.HttpUrl

class AuthService : ApiService() {
    /**
     * Injection runs while the object is built, so both lateinit fields are set before any method
     * can read them; reading them earlier would throw.
     */
    init {
        FrameworkComponentHolder.getComponent().injectAuthService(this)
    }

    @Inject
    lateinit var authServiceRequests: TokenService

    /**
     * Only requestAccessToken reads this, and its result decides which token call is built.
     */
    @Inject
    lateinit var appCheckTokenProvider: Observer

    /**
     * All work runs inside the acquisition lambda, so nothing is sent, and callback is never
     * invoked, until the provider reports a result.
     */
    internal fun requestAccessToken(
        authCode: String,
        verifier: String,
        clientId: String = AuthConstant.CLIENT_ID.value,
        redirectUri: String = AuthConstant.REDIRECT_URI.value,
        callback: RequestCallback<TokenResponse>
    ) {
        appCheckTokenProvider.acquireAppCheckTokenSafely { result ->
            val fields = HashMap<String, String>().apply {
                put(AuthConstant.CLIENT_ID.key, clientId)
                put(AuthConstant.SCOPE.key, AuthConstant.SCOPE.value)
                put(AuthConstant.AUTHCODE_GRANT_TYPE.key, AuthConstant.AUTHCODE_GRANT_TYPE.value)
                put(AuthConstant.AUTH_CODE.key, authCode)
                put(AuthConstant.REDIRECT_URI.key, redirectUri)
                put(AuthConstant.CODE_VERIFIER.key, verifier)
            }

            // EmptyState uses the plain request and an acquired token goes to the with-token
            // request; an error still uses the with-token request, passing an empty string as the
            // token.
            val call = when (result) {
                EmptyState -> authServiceRequests.requestIdsTokens(fields, RouteTag.OAUTH)
                is AppCheckTokenAcquired -> authServiceRequests.requestIdsTokensWithAppCheck(fields, result.appCheckToken, RouteTag.OAUTH)
                is AppCheckTokenError -> authServiceRequests.requestIdsTokensWithAppCheck(fields, "", RouteTag.OAUTH)
            }

            // The response is parsed as TokenResponse, the same type that refreshAccessToken
            // yields.
            enqueueCall(
                call,
                callback,
                TokenResponse::class.java,
                "authenticate"
            )
        }
    }

    /**
     * Exchanges subjectToken plus the caller's acrValues for a DeliverySetupToken; unlike
     * requestAccessToken it sends at once without asking appCheckTokenProvider, and it goes out
     * under RouteTag.PARTNER_OAUTH.
     */
    internal fun exchangeToken(
        subjectToken: String,
        acrValues: String,
        clientId: String = AuthConstant.CLIENT_ID.value,
        callback: RequestCallback<DeliverySetupToken>
    ) {
        val fields = HashMap<String, String>().apply {
            put(AuthConstant.CLIENT_ID.key, clientId)
            put(AuthConstant.SCOPE1.key, AuthConstant.SCOPE1.value)
            put(AuthConstant.GRANT_TYPE.key, AuthConstant.GRANT_TYPE.value)
            put(AuthConstant.SUBJECT_TOKEN_TYPE.key, AuthConstant.SUBJECT_TOKEN_TYPE.value)
            put(AuthConstant.SUBJECT_TOKEN.key, subjectToken)
            put(AuthConstant.ACR_VALUES1.key, acrValues)
        }

        val call = authServiceRequests.requestIdsTokenForDeliverySetup(fields, RouteTag.PARTNER_OAUTH)

        enqueueCall(
            call,
            callback,
            DeliverySetupToken::class.java,
            "deliverySetupToken"
        )
    }

    /**
     * Creates an authorize URL with query parameters set to the supplied values.
     */
    internal fun buildAuthorizeUrl(
        parameters: AuthorizeParameters
    ): String {
        // The ACR_VALUES constant's value serves as a format string filled with signup,
        // forceLogin and authMode.value in that order; reordering the arguments moves each into a
        // different placeholder.
        val encodedArgs = with(parameters) {
            String.format(AuthConstant.ACR_VALUES.value,
                signup,
                forceLogin,
                authMode.value,
            )
        }
        // HttpUrl.Builder percent-encodes each query value, so encodedArgs and redirectUri go in
        // raw; identityHost must be a bare host name, because host() throws on anything else, and
        // addPathSegments splits its argument at the slash into two segments.
        return HttpUrl.Builder()
            .scheme("https")
            .host(parameters.identityHost)
            .addPathSegments("connect/authorize")
            .addQueryParameter(AuthConstant.CLIENT_ID.key, parameters.clientId)
            .addQueryParameter(AuthConstant.SCOPE.key, AuthConstant.SCOPE.value)
            .addQueryParameter(AuthConstant.RESPONSE_TYPE.key, AuthConstant.RESPONSE_TYPE.value)
            .addQueryParameter(AuthConstant.REDIRECT_URI.key, parameters.redirectUri)
            .addQueryParameter(AuthConstant.CODE_CHALLENGE.key, parameters.codeChallenge)
            .addQueryParameter(AuthConstant.CODE_CHALLENGE_METHOD.key, AuthConstant.CODE_CHALLENGE_METHOD.value)
            .addQueryParameter(AuthConstant.LOCALE.key, parameters.region)
            .addQueryParameter(AuthConstant.ACR_VALUES.key, encodedArgs)
            .addQueryParameter(AuthConstant.PROMPT_LOGIN.key, AuthConstant.PROMPT_LOGIN.value)
            .build()
            .toString()
    }

    /**
     * Requests an LWA access token.
     */
    internal fun getLwaAccessToken(callback: RequestCallback<LwaAccessToken>) {
        // Takes no arguments and no RouteTag, unlike every other request here.
        enqueueCall(
            authServiceRequests.requestAmazonAccessToken(),
            callback,
            LwaAccessToken::class.java,
            "getLWAAccessToken"
        )
    }

    /**
     * Sends no token or fields of its own; the call is built from RouteTag.OAUTH alone.
     */
    internal fun refreshAccessToken(
        callback: RequestCallback<TokenResponse>
    ) {
        enqueueCall(
            authServiceRequests.requestTokenRefresh(RouteTag.OAUTH),
            callback,
            TokenResponse::class.java,
            "refreshTokens"
        )
    }

    internal fun revokeToken(
        token: String,
        clientId: String = AuthConstant.CLIENT_ID.value,
        callback: RequestCallback<Void>
    ) {
        // The values go to revokeToken in a map named headers, with a fixed refresh_token hint,
        // and the call is tagged RouteTag.AUTHENTICATED.
        val headers = mapOf(
            AuthConstant.CLIENT_ID.key to clientId,
            "token_type_hint" to "refresh_token",
            "token" to token)

        enqueueCall(
            authServiceRequests.revokeToken(headers, RouteTag.AUTHENTICATED),
            callback,
            Void::class.java,
            "revokeToken"
        )
    }

    companion object
}
