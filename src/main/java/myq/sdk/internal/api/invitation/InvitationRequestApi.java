/*
 * Declares four calls on account invitations. Each call takes its own AccountInvitation subtype
 * and reports an ApiResult whose failure side is an InvitationFailure.
 */
package myq.sdk.internal.api.invitation;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import myq.sdk.data.model.account.invitation.AccountInvitation;
import myq.sdk.external.api.invitation.model.InvitationFailure;
import myq.sdk.internal.api.ApiResult;
import myq.sdk.internal.api.invitation.model.InvitationState;
import myq.sdk.data.model.account.invitation.AccountInvitation.CreateInvitation;

public interface InvitationRequestApi {
    /**
     * Only accept returns data on success, an InvitationState; the other three calls return Unit.
     */
    void acceptInvitation(AccountInvitation.CreateInvitation invitation, Function1<? super ApiResult<? extends InvitationFailure, ? extends InvitationState>, Unit> callback);

    void cancelInvitation(AccountInvitation.UpgradeToCoOwner invitation, Function1<? super ApiResult<? extends InvitationFailure, Unit>, Unit> callback);

    /**
     * Unlike accept and cancel, decline and resend fix the error type to exactly InvitationFailure
     * instead of a wildcard subtype.
     */
    void declineInvitation(AccountInvitation.Delete invitation, Function1<? super ApiResult<InvitationFailure, Unit>, Unit> callback);

    void resendInvitation(AccountInvitation.Extend invitation, Function1<? super ApiResult<InvitationFailure, Unit>, Unit> callback);
}
