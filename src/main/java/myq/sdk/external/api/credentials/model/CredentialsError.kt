/*
 * Failure kinds returned by the public credentials calls. Each carries a message, and
 * UnknownCredentialsError is the only one left at the empty default.
 */
package myq.sdk.external.api.credentials.model

/**
 * Exposed error type for account related actions
 */
sealed class CredentialsError(val message: String = "") {
    class InvalidEmail(message: String): CredentialsError(message)
    class Unauthorized(message: String): CredentialsError(message)
    class InvalidCode(message: String): CredentialsError(message)
    class Rejected(message: String): CredentialsError(message)
    class Conflict(message: String): CredentialsError(message)
    class Timeout(message: String): CredentialsError(message)
    class UnknownCredentialsError: CredentialsError()
}
