/*
 * Sealed status with a code and message; its only variant represents failure.
 */
package myq.sdk.external.api.invitation.model

sealed class InvitationStatus(val code: String, val message: String) {

    companion object

    class InvitationStatusFailure(code: String, message: String) : InvitationStatus(code, message)
}
