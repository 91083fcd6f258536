/*
 * Declares the account invitation calls, listing, sending, accepting, declining and cancelling,
 * each scoped to an account id.
 */
package myq.sdk.common.misc.communication.method.v6.api;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import myq.sdk.data.model.account.invitation.AccountInvitation;
import myq.sdk.data.model.communication.method.base.MethodResult;
import myq.sdk.data.model.v6.AccountInvitationV6;

public interface InvitationApi {
    void getInvitations(String accountId, Function1<? super MethodResult.Result<? extends List<AccountInvitationV6>>, Unit> callback);
    /**
     * Accept, decline and cancel identify the invitation by id and report only a
     * MethodResult.Unsuccessful value.
     */
    void acceptInvitation(String accountId, String invitationId, Function1<? super MethodResult.Unsuccessful, Unit> callback);
    void declineInvitation(String accountId, String invitationId, Function1<? super MethodResult.Unsuccessful, Unit> callback);
    /**
     * Sending takes a CreateInvitation and returns the created invitation as an
     * AccountInvitationV6 result.
     */
    void sendInvitation(String accountId, AccountInvitation.CreateInvitation createInvitation, Function1<? super MethodResult.Result<AccountInvitationV6>, Unit> callback);
    void cancelInvitation(String accountId, String invitationId, Function1<? super MethodResult.Unsuccessful, Unit> callback);
}
