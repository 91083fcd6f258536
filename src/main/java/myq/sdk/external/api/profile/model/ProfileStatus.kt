/*
 * Sealed profile status with a code and message, built through ProfileStatusMessage.
 */
package myq.sdk.external.api.profile.model

sealed class ProfileStatus(
    val code: String,
    val message: String
) {

    class ProfileStatusMessage(code: String, message: String) : ProfileStatus(code, message)

}
