/*
 * Declares asynchronous invitation actions, each taking an invitation value and a Kotlin Function1
 * that receives an ApiResult; the failure side is InvitationFailure for accept, decline, revoke
 * and delete, and InvitationStatus for send and resend.
 */
package myq.sdk.external.api;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import myq.sdk.data.model.Invitation;
import myq.sdk.data.model.account.invitation.AccountInvitation;
import myq.sdk.external.api.invitation.model.InvitationFailure;
import myq.sdk.external.api.invitation.model.InvitationStatus;
import myq.sdk.external.api.model.ApiResult;
import myq.sdk.internal.api.invitation.model.InvitationState;
import myq.sdk.data.model.account.invitation.AccountInvitation.CreateInvitation;

public interface InvitationApi {
    /**
     * The only call whose success carries data, an InvitationState; every other method succeeds
     * with Unit.
     */
    void acceptInvitation(AccountInvitation.CreateInvitation invitationInfo, Function1<? super ApiResult<? extends InvitationFailure, ? extends InvitationState>, Unit> callback);

    /**
     * Send and resend take the shared Invitation model, not one of the AccountInvitation variants.
     */
    void sendInvitation(Invitation invitation, Function1<? super ApiResult<? extends InvitationStatus, Unit>, Unit> callback);

    void resendInvitation(Invitation invitation, Function1<? super ApiResult<? extends InvitationStatus, Unit>, Unit> callback);

    /**
     * Decline and revoke fix the failure type exactly to InvitationFailure, whereas accept and
     * delete accept any subtype through a wildcard.
     */
    void declineInvitation(AccountInvitation.Delete invitationInfo, Function1<? super ApiResult<InvitationFailure, Unit>, Unit> callback);

    void revokeInvitation(AccountInvitation.Extend invitationInfo, Function1<? super ApiResult<InvitationFailure, Unit>, Unit> callback);

    void deleteInvitation(AccountInvitation.UpgradeToCoOwner invitationInfo, Function1<? super ApiResult<? extends InvitationFailure, Unit>, Unit> callback);
}
