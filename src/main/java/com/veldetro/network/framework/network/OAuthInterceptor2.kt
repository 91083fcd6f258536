/*
 * Intercepts OkHttp calls to coordinate token requests with the shared Session. Requests tagged
 * OAUTH while the session is connected are sent one at a time under this interceptor's lock,
 * optionally rewritten into a refresh-token POST, and a buffered copy of each response is kept in
 * lastResponse. When the session is not connected, it is cleared and that stored copy, if any, is
 * returned instead of a network call. Other routes, except PARTNER_OAUTH, reset the session first
 * when its token is expired. None of this runs when isWifiProvision() is true, and every branch
 * that does not return earlier proceeds with the original request.
 */
package com.veldetro.network.framework.network

import com.veldetro.network.framework.LoginError
import com.veldetro.network.framework.NetworkLogger
import com.veldetro.network.framework.Session
import com.veldetro.network.framework.exception.FrameworkException
import com.veldetro.network.framework.model.auth.AuthConstant
import com.veldetro.network.framework.model.route_tag.RouteTag
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class OAuthInterceptor2(
    private val oAuthManager: Session,
    private val networkLogger: NetworkLogger
) : Interceptor {

    companion object {
        private val logTag = OAuthInterceptor2::class.java.simpleName
        /**
         * Both segments must appear in a path for it to count as exempt.
         */
        private val tokenExemptSegments = listOf("connect", "token")

        fun isExemptPath(urlPathSegments: List<String>): Boolean {

            // containsAll ignores order and position, so /connect/token and /token/x/connect both
            // give true, while /oauth/token gives false.
            return urlPathSegments.containsAll(tokenExemptSegments)
        }

        /**
         * Applies isExemptPath to this request's decoded URL path segments.
         */
        fun Request.isOAuthRequest(): Boolean {

            val urlPathSegments: List<String> = url.pathSegments
            return isExemptPath(urlPathSegments)
        }
    }

    @Volatile
    private var lastResponse: Response? = null

    override fun intercept(chain: Interceptor.Chain): Response {

        // Untagged requests count as AUTHENTICATED, which sends them to the expiry check rather
        // than the OAUTH branch.
        val routeTag: RouteTag = chain.request().tag(RouteTag::class.java) ?: RouteTag.AUTHENTICATED

        if (!chain.isWifiProvision()) {

            val pathSegments = chain.request().url.pathSegments

            if (routeTag == RouteTag.OAUTH) {

                if (oAuthManager.isConnected()) {

                    logWithThreadId(pathSegments, "REFRESH TOKEN BRANCH.")

                    // Locks on the interceptor instance, so concurrent OAUTH requests through it
                    // are sent one at a time; returning from inside the block releases the lock.
                    synchronized(this) {

                        // Only the first and last five characters of the token are logged.
                        logWithThreadId(
                            pathSegments,
                            "Starting request, refresh token: ${oAuthManager.token.take(5)}...${oAuthManager.token.takeLast(5)}"
                        )

                        // A missing or empty IsRefresh header sends the request unchanged; any
                        // other value replaces its body with a refresh-token form built from the
                        // session.
                        val isRefresh = chain.request().header("IsRefresh")
                        val request: Request = if (isRefresh.isNullOrEmpty()) {
                            logWithThreadId(pathSegments, "Start authentication.")
                            chain.request()
                        } else {
                            logWithThreadId(pathSegments, "Modding refresh request")
                            // Client id and redirect URI fall back to the AuthConstant defaults
                            // when the session's region or redirectUri is blank; the refresh token
                            // is the session's current token.
                            val formBody = FormBody.Builder()
                                .add(
                                    AuthConstant.CLIENT_ID.key,
                                    if (oAuthManager.region.isNotBlank()) oAuthManager.region else AuthConstant.CLIENT_ID.value
                                )
                                .add(AuthConstant.SCOPE.key, AuthConstant.SCOPE.value)
                                .add(
                                    AuthConstant.REDIRECT_URI.key,
                                    if (oAuthManager.redirectUri.isNotBlank()) oAuthManager.redirectUri else AuthConstant.REDIRECT_URI.value,
                                )
                                .add(
                                    AuthConstant.REFRESH_GRANT_TYPE.key,
                                    AuthConstant.REFRESH_GRANT_TYPE.value
                                )
                                .add(AuthConstant.REFRESH_TOKEN.key, oAuthManager.token)
                                .build()
                            // newBuilder keeps the URL and headers, including IsRefresh, and
                            // switches the method to POST with the form body.
                            chain.request().newBuilder().post(formBody).build()
                        }

                        val response: Response = chain.proceed(request)
                        logWithThreadId(pathSegments, "---- Response code: ${response.code}")
                        // The copy's body is peeked, so the caller still receives an unread body
                        // while the copy stays available for later replay.
                        lastResponse = copyResponse(response)
                        return response
                    }

                } else {

                    logWithThreadId(pathSegments, "AWAIT TOKEN BRANCH.")

                    // Let any pending OAuth request finish
                    oAuthManager.clearSession()
                    logWithThreadId(pathSegments, "Continue after countdown")

                    // Each replay peeks the stored body again, giving every caller its own
                    // readable copy; with nothing stored yet, execution falls through to the final
                    // proceed.
                    lastResponse?.let { response -> return copyResponse(response) }
                }
            } else if (routeTag != RouteTag.PARTNER_OAUTH && oAuthManager.isExpired()) {

                // Reached only for non-OAUTH, non-PARTNER_OAUTH routes whose token isExpired
                // reports as expired.
                logWithThreadId(pathSegments, "Token expired")

                // Without an authenticated session, reset() is called with no listener registered.
                if (!oAuthManager.isAuthenticated()) {
                    logWithThreadId(pathSegments, "Await token BEFORE inside in progress")
                    oAuthManager.reset()
                    logWithThreadId(pathSegments, "Await token AFTER inside in progress")
                } else {

                    networkLogger.logDebug(
                        logTag,
                        "${pathSegments.first()}: Token expired, " +
                                "access: ${oAuthManager.host.take(5)}...${
                                    oAuthManager.host.takeLast(
                                        5
                                    )
                                }, " +
                                "refresh: ${oAuthManager.token.take(5)}...${
                                    oAuthManager.token.takeLast(
                                        5
                                    )
                                }"
                    )

                    logWithThreadId(pathSegments, "Initiate token refresh.")

                    // Every callback logs the current host and token ends and then calls
                    // connect(); onSessionChanged first logs the LoginError's id, code and message
                    // as a FrameworkException.
                    oAuthManager.addListener(object : Session.SessionListener {

                        private fun logRefreshed() {
                            networkLogger.logDebug(
                                logTag,
                                "${pathSegments.first()}: Token refreshed, " +
                                        "access: ${oAuthManager.host.take(5)}...${
                                            oAuthManager.host.takeLast(
                                                5
                                            )
                                        }, " +
                                        "refresh: ${oAuthManager.token.take(5)}...${
                                            oAuthManager.token.takeLast(
                                                5
                                            )
                                        }"
                            )
                            oAuthManager.connect()
                        }

                        override fun onSessionChanged(error: LoginError) {
                            logFailure(
                                FrameworkException(
                                    "errorId: ${error.errorId}, errorCode: ${error.code}, errorMessage: ${error.message}"
                                )
                            )
                            logRefreshed()
                        }

                        override fun onSessionOpened() {
                            logRefreshed()
                        }

                        override fun onSessionFailed() {
                            logRefreshed()
                        }
                    })

                    logWithThreadId(pathSegments, "Await token BEFORE inside countdown")
                    // After reset() returns, the original, unmodified request proceeds.
                    oAuthManager.reset()
                    logWithThreadId(pathSegments, "Await token AFTER inside countdown")
                }
            }
        }
        // Reached by provisioning requests, unexpired or partner routes, handled expiry cases and
        // the not-connected branch when nothing is stored.
        return chain.proceed(chain.request())
    }

    /**
     * Builds a detached response from the original's request, protocol, status, message and
     * headers; only the body is buffered.
     */
    private fun copyResponse(response: Response) = Response.Builder().apply {
        request(response.request)
        protocol(response.protocol)
        body(response.peekFullBody())
        code(response.code)
        message(response.message)
        headers(response.headers)
    }.build()

    /**
     * Prefixes each message with the first path segment and the calling thread's id; first()
     * requires a non-empty list.
     */
    private fun logWithThreadId(list: List<String>, message: String) {
        networkLogger.logInfo(
            logTag,
            "${list.first()} (${Thread.currentThread().id}), $message"
        )
    }

    private fun logFailure(exception: FrameworkException) {
        networkLogger.logException(logTag, exception.message, exception)
    }

    /**
     * Using Long.MAX_VALUE as the limit buffers the whole body in memory without consuming the
     * original stream.
     */
    private fun Response.peekFullBody() = peekBody(Long.MAX_VALUE)
}
