/*
 * Declares invitation operations that take no account or user id: listing delivers
 * MyAccountInvitationsV6Dto, while accept and reject take only an invitation id and report
 * completion.
 */
package com.veldetro.network.framework.service.api.v6.guest_access;

import com.veldetro.network.framework.RequestCallback;
import com.veldetro.network.framework.model.v6.myaccountinvitations.MyAccountInvitationsV6Dto;

public interface MyInvitationApi {
    void getMyInvitations(RequestCallback<MyAccountInvitationsV6Dto> callback);

    void rejectInvitation(String invitationId,
                          RequestCallback<Void> callback);

    void acceptInvitation(String invitationId,
                          RequestCallback<Void> callback);

}
