package com.veldetro.network.framework.exception

/**
 * A token refresh that the authenticator could not complete.
 */
class AuthenticatorException(message: String) : FrameworkException(message)
