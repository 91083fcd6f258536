package myq.sdk.internal.api.invitation;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import myq.sdk.data.model.account.invitation.AccountInvitation;
import myq.sdk.external.api.invitation.model.InvitationFailure;
import myq.sdk.internal.api.ApiResult;
import myq.sdk.internal.api.invitation.model.InvitationState;

/**
 * Each action accepts one specific AccountInvitation subtype, and passing another subtype does not
 * compile. Only acceptInvitation returns a value, an InvitationState.
 */
public interface InvitationRequestApi {
    void acceptInvitation(AccountInvitation.CreateInvitation invitation, Function1<? super ApiResult<? extends InvitationFailure, ? extends InvitationState>, Unit> callback);

    void cancelInvitation(AccountInvitation.UpgradeToCoOwner invitation, Function1<? super ApiResult<? extends InvitationFailure, Unit>, Unit> callback);

    void declineInvitation(AccountInvitation.DeleteInvitation invitation, Function1<? super ApiResult<? extends InvitationFailure, Unit>, Unit> callback);

    void resendInvitation(AccountInvitation.ExtendInvitation invitation, Function1<? super ApiResult<? extends InvitationFailure, Unit>, Unit> callback);
}
