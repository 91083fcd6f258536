package myq.sdk.external.api.credentials.model

/**
 * The result of an e-mail change, under the name the change-email screen uses.
 */
typealias CredentialInfo = NewEmail
