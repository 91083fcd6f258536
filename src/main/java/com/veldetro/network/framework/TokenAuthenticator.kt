/*
 * Implements OkHttp's Authenticator so that a failed response can be retried with a newer bearer
 * token taken from the Session's host value. authenticate runs under the instance lock and gives
 * up on long retry chains or an empty host. If the token changed since the request was sent, it
 * reuses the newer one; otherwise it classifies the error from the body's code field or the HTTP
 * status. For 401 classifications it may attach a RefreshCallback to the session, then resets the
 * session and retries with whatever host it then holds. RefreshCallback logs the outcome and calls
 * connect on the session in each case.
 */
package com.veldetro.network.framework

import com.veldetro.network.framework.exception.AuthenticatorException
import com.veldetro.network.framework.network.OAuthInterceptor
import java.io.IOException
import okhttp3.Authenticator
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import org.json.JSONException
import org.json.JSONObject

class TokenAuthenticator(
        private val networkLogger: NetworkLogger,
        private val oAuthManager: Session
) : Authenticator {

    private var frameworkRef: ServiceProvider? = null

    /**
     * Retries the request, but with a new token.
     */
    override fun authenticate(
            route: Route?,
            response: Response
    ): Request? {
        // Holding this instance's lock for the whole decision means concurrent failures on
        // different calls are handled one at a time. Each one sees the session state left by the
        // previous one.
        synchronized(this) {
            val url = response.request.url
            networkLogger.logDebug(tag, "authenticate")
            val authorization = response.request.header("Authorization")
            val newOAuthToken = oAuthManager.host
            // The retry limit applies only to requests that carried an Authorization header. A
            // request without one moves on to the checks below whatever the length of its chain.
            if (authorization != null && isRetryLimitReached(response)) {
                logMessage("Authenticator. Give up, we've already failed to authenticate.")
                return null
            } else if (newOAuthToken.isEmpty()) {
                logMessage("Authenticator. Give up, access token has been reset due unrecoverable error.")
                return null
            } else if (newOAuthToken.isNotEmpty() && authorization != null && authorization.isNotEmpty() && !authorization.contains(
                    newOAuthToken
                )
            ) {
                logMessage("Authenticator. OAuth token has been updated, retry request with fresh token")
                return response.request.newBuilder()
                    .header("Authorization", OAuthInterceptor.toBearerHeader(newOAuthToken)).build()
            }
            // Reached when the header is null or empty, or when it already contains the current
            // token.
            val tokenError = ErrorType.fromResponse(response, networkLogger)
            logMessage("Authenticator invocation. Error code: " + tokenError.value)
            // Only the two 401 classifications lead to a refresh. OAUTH_TOKEN_BAD_REQUEST and
            // UNKNOWN return null, ending the retry.
            return if (tokenError === ErrorType.OAUTH_TOKEN_INVALID_BODY_CODE || tokenError === ErrorType.OAUTH_TOKEN_INVALID_RESPONSE_CODE) {
                if (oAuthManager.isAuthenticated) {
                    logMessage("Authenticator. Start token refresh.")
                    oAuthManager.addListener(RefreshCallback(tokenError, url, this, response))
                } else {
                    logMessage("Authenticator. Await token refresh.")
                }
                // reset runs whether or not a listener was added. The retry uses whatever host
                // returns right after it; if that value is empty, the request is abandoned with
                // null.
                oAuthManager.reset()
                val host = oAuthManager.host
                if (host.isEmpty()) null else {
                    response.request.newBuilder().header("Authorization", OAuthInterceptor.toBearerHeader(host))
                            .build()
                }
            } else {
                null
            }
        }
    }

    fun setFramework(networkFramework: ServiceProvider) {
        frameworkRef = networkFramework
    }

    /**
     * These values are matched as strings against the body's code field. "401" is also compared
     * numerically against the HTTP status.
     */
    private enum class ErrorType(val value: String) {
        OAUTH_TOKEN_INVALID_BODY_CODE("401.102"), OAUTH_TOKEN_INVALID_RESPONSE_CODE("401"), OAUTH_TOKEN_BAD_REQUEST(
                "400"
        ),
        UNKNOWN("unknown");

        companion object {
            fun fromResponse(
                response: Response,
                networkLogger: NetworkLogger
            ): ErrorType {
                val responseBodyCode: String
                responseBodyCode = try {
                    // peekBody reads the body without consuming it, so the response stays readable
                    // afterwards, and Long.MAX_VALUE places no cap on the bytes copied.
                    val responseBody = response.peekBody(Long.MAX_VALUE)
                    val json = JSONObject(responseBody.string())
                    // A body that is not JSON, or has no "code" key, throws JSONException here,
                    // which leaves the code empty.
                    json.getString("code")
                } catch (ex: IOException) {
                    ""
                } catch (ex: JSONException) {
                    ""
                }
                networkLogger.logDebug(
                    tag,
                    "Response error(response code: " + response.code + ", body code: " + responseBodyCode + ")"
                )
                // For example, status 401 with body "{}" gives an empty code and returns
                // OAUTH_TOKEN_INVALID_RESPONSE_CODE.
                if (responseBodyCode.isEmpty() && response.code == OAUTH_TOKEN_INVALID_RESPONSE_CODE.value.toInt()) {
                    return OAUTH_TOKEN_INVALID_RESPONSE_CODE
                }
                // From here only the body code decides. A body code "400" on a 401 response yields
                // OAUTH_TOKEN_BAD_REQUEST, and a status 403 with no code falls through to UNKNOWN.
                for (value in values()) {
                    if (responseBodyCode == value.value) {
                        return value
                    }
                }
                return UNKNOWN
            }
        }
    }

    private fun logMessage(message: String) {
        networkLogger.logInfo(tag, message)
    }

    private fun logException(exception: AuthenticatorException) {
        networkLogger.logException(
                tag,
                exception.message,
                exception
        )
    }

    /**
     * The error type, URL and response are kept only for the log lines. The authenticator
     * reference gives access to its session and logger.
     */
    private class RefreshCallback(private val errorType: ErrorType,
                          private val url: HttpUrl,
                          private val authenticator: TokenAuthenticator,
                          private val response: Response
    ) : Session.SessionListener {
        override fun onSessionOpened() {
            authenticator.logMessage("Authenticator. Authorized.")
            authenticator.networkLogger.logDebug(tag, "error = " + errorType.value + ", url: " + url + " | authorized refresh token call success")
            finishRefresh()
        }

        override fun onSessionChanged(error: LoginError) {
            authenticator.networkLogger.logDebug(
                    tag,
                    "error = " + errorType.value + ", url: " + url + " | refresh token call failed"
            )
            // Every failure logs the session out before the code is checked.
            authenticator.oAuthManager.logout()
            // A "400" code calls refresh on the session and logs under "40108". Any other code is
            // logged as an AuthenticatorException.
            if (error.code == ErrorType.OAUTH_TOKEN_BAD_REQUEST.value) {
                authenticator.oAuthManager.refresh()
                authenticator.networkLogger.logError(
                        "40108",
                        Throwable(
                                "Authenticator. Unrecoverable refresh token failure. Code(" + error.code + "), message(" + error.message + ")"
                        )
                )
            } else {
                authenticator.logException(
                        AuthenticatorException(
                                "Authenticator. Refresh token  failed. Code(" + error.code + "), message(" + error.message + ")"
                        )
                )
            }
            finishRefresh()
        }

        override fun onSessionFailed() {
            authenticator.logMessage("Authenticator. Refreshed.")
            authenticator.networkLogger.logDebug(tag, "error = " + errorType.value + ", url: " + url + " | refresh token call success")
            finishRefresh()
        }

        /**
         * All three callbacks end here, so connect is called after every refresh outcome.
         */
        private fun finishRefresh() {
            authenticator.oAuthManager.connect()
        }
    }

    // Counts the response and its prior responses; more than three means authentication kept failing.
    private fun isRetryLimitReached(priorResponse: Response?): Boolean {
        var responseCount = 1
        var response = priorResponse
        // Tracing the loop: a response with two prior responses counts 3 and returns false, while
        // one with three prior responses counts 4 and returns true.
        while (true) {
            response = response?.priorResponse
            if (response == null) {
                return responseCount > 3
            }
            responseCount++
        }
    }

    companion object {
        /**
         * The simple class name is shared by every log call, including those made from
         * RefreshCallback and ErrorType.
         */
        private val tag = TokenAuthenticator::class.java.simpleName
    }
}
