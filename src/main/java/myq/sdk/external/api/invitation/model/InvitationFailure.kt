/*
 * Sealed failure type with a code and message, one generic variant.
 */
package myq.sdk.external.api.invitation.model

sealed class InvitationFailure(val code: String, val message: String) {
    class GenericInvitationFailure(code: String, message: String) :
        InvitationFailure(code, message)
}
