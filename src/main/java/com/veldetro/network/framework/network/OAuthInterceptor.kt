package com.veldetro.network.framework.network

import com.veldetro.network.framework.NetworkLogger
import com.veldetro.network.framework.ServiceConfig
import com.veldetro.network.framework.Session
import com.veldetro.network.framework.model.route_tag.RouteTag
import okhttp3.Interceptor
import okhttp3.Response

/**
 * True for calls to a device's own setup access point, which WifiProvisionService marks with a
 * "Wifi-Provision: true" header. They carry no account token and need no token checks.
 */
fun Interceptor.Chain.isWifiProvision(): Boolean =
    request().header(OAuthInterceptor.WIFI_PROVISION_HEADER).equals("true", ignoreCase = true)

/**
 * Adds the configured default headers to every cloud request, and the session's access token as a
 * bearer Authorization header to requests on an AUTHENTICATED route (the default for untagged
 * requests). Token, partner-token and provisioning routes go out without it, and so does a request
 * that already names its own Authorization. Calls to a device's setup access point are sent
 * unchanged.
 */
class OAuthInterceptor(
    private val frameworkConfiguration: ServiceConfig,
    private val networkLogger: NetworkLogger,
    private val oAuthManager: Session
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (chain.isWifiProvision()) {
            return chain.proceed(request)
        }

        val builder = request.newBuilder()
        frameworkConfiguration.headers?.forEach { (name, value) -> builder.header(name, value) }

        val routeTag = request.tag(RouteTag::class.java) ?: RouteTag.AUTHENTICATED
        if (routeTag == RouteTag.AUTHENTICATED && request.header(AUTHORIZATION) == null) {
            val accessToken = oAuthManager.host
            if (accessToken.isNotEmpty()) {
                builder.header(AUTHORIZATION, toBearerHeader(accessToken))
            } else {
                networkLogger.logDebug(TAG, "No access token for ${request.url.encodedPath}")
            }
        }
        return chain.proceed(builder.build())
    }

    companion object {
        const val WIFI_PROVISION_HEADER = "Wifi-Provision"
        private const val AUTHORIZATION = "Authorization"
        private const val TAG = "OAuthInterceptor"

        fun toBearerHeader(token: String): String = "Bearer $token"
    }
}
