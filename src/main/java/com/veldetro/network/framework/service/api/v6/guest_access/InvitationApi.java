/*
 * Declares asynchronous invitation operations on one account; every method takes the account id
 * first and a RequestCallback last, through which its result or completion is delivered.
 */
package com.veldetro.network.framework.service.api.v6.guest_access;

import com.veldetro.network.framework.RequestCallback;
import com.veldetro.network.framework.model.v6.accountinvitations.AccountInvitations;
import com.veldetro.network.framework.model.v6.accountinvitations.CreateAccountInvitationResponseV6Dto;
import com.veldetro.network.framework.model.v6.accountinvitations.CreateAccountInvitationV6Dto;

public interface InvitationApi {
    /**
     * Only sending takes a request DTO and returns a typed response; the other calls identify an
     * invitation by id or list all of them.
     */
    void sendInvitation(String accountId,
                        CreateAccountInvitationV6Dto invitation,
                        RequestCallback<CreateAccountInvitationResponseV6Dto> callback);

    void getInvitations(String accountId,
                        RequestCallback<AccountInvitations> callback);

    /**
     * Delete, resend and cancel have identical signatures, so the method chosen, not its
     * arguments, decides which operation runs.
     */
    void deleteInvitation(String accountId,
                          String invitationId,
                          RequestCallback<Void> callback);

    void resendInvitation(String accountId,
                          String invitationId,
                          RequestCallback<Void> callback);

    void cancelInvitation(String accountId,
                          String invitationId,
                          RequestCallback<Void> callback);
}
