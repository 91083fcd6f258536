/*
 * Closed set of authentication failure outcomes, each carrying a message; toAuthError picks one
 * for each API result.
 */
package myq.sdk.external.api.auth.model

sealed class AuthOutcome(val message: String) {
    class UnknownError(message: String = "") : AuthOutcome(message)

    class LockedError(message: String) : AuthOutcome(message)

    class RetryableError(message: String) : AuthOutcome(message)
    class MessageError(message: String) : AuthOutcome(message)

    class GenericError(message: String) : AuthOutcome(message)
}
