/*
 * Declares one asynchronous operation that sends an AccountInvitationSchedules payload for a
 * guest, identified by account, user and guest ids; the Void callback signals completion without a
 * result.
 */
package com.veldetro.network.framework.service.api.v6.guest_access;

import com.veldetro.network.framework.RequestCallback;
import com.veldetro.network.framework.model.v6.accountinvitation_schedules.AccountInvitationSchedules;

public interface GuestInvitationScheduleApi {
    void updateInvitationSchedule(String accountId,
                                  String userId,
                                  String guestId,
                                  AccountInvitationSchedules schedulePayload,
                                  RequestCallback<Void> callback);
}
