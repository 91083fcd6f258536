package myq.sdk.external.api.credentials.model

/**
 * The server accepted an e-mail change for the account signed in as [username].
 */
data class NewEmail(val username: String)
