package myq.sdk.external.api.credentials.model

/**
 * A confirmation e-mail was sent to [email].
 */
data class EmailRequestResult(val email: String)
