/*
 * Pairs an auth token with its post-authentication account updates, both kept private.
 */
package myq.sdk.external.api.auth.model

import myq.sdk.external.api.AccountApi

class AuthState(
    private val authenticationResult: AuthToken,
    private val postAuthenticationResult: Set<AccountApi.AccountUpdate>
)
