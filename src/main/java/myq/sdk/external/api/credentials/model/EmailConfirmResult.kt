package myq.sdk.external.api.credentials.model

/**
 * [email] was confirmed with the code sent to it.
 */
data class EmailConfirmResult(val email: String)
