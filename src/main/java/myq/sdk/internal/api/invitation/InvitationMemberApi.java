/*
 * Declares two invitation calls, remove and send, each taking an Invitation and reporting through
 * a callback.
 */
package myq.sdk.internal.api.invitation;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import myq.sdk.data.model.Invitation;
import myq.sdk.external.api.invitation.model.InvitationStatus;
import myq.sdk.internal.api.ApiResult;

public interface InvitationMemberApi {
    /**
     * Failure is reported as an InvitationStatus instead of a general ApiError, and success
     * carries only Unit.
     */
    void removeInvitation(Invitation invitation, Function1<? super ApiResult<? extends InvitationStatus, Unit>, Unit> callback);

    void sendInvitation(Invitation invitation, Function1<? super ApiResult<? extends InvitationStatus, Unit>, Unit> callback);
}
