package com.veldetro.network.framework.model.auth

/**
 * What the authorize URL is built from. Client id and redirect URI default to the framework's own.
 */
data class AuthorizeParameters(
    val identityHost: String,
    val codeChallenge: String,
    val region: String,
    val authMode: AuthMode,
    val signup: Boolean,
    val forceLogin: Boolean,
    val clientId: String = AuthConstant.CLIENT_ID.value,
    val redirectUri: String = AuthConstant.REDIRECT_URI.value,
) {
    enum class AuthMode(val value: String) {
        MYQ("standard"),
        CRAFTSMAN("cobrand")
    }
}
