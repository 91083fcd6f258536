package myq.sdk.external.api.registration

/**
 * Registration event details associated with a failed registration attempt.
 */
abstract class RegistrationResult private constructor(val code: String?, val message: String) {

    /**
     * Details about why a user registration failed.
     */
    class RegistrationFailure(code: String, message: String) : RegistrationResult(code,message)
}
