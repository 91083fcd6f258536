/*
 * Sealed hierarchy of invitation states; InvitedState privately holds one account invitation.
 */
package myq.sdk.internal.api.invitation.model

import myq.sdk.data.model.v6.AccountInvitationV6

sealed class InvitationState {
    class InvitedState internal constructor(private val invitation: AccountInvitationV6) : InvitationState()
}
