/*
 * Declares one asynchronous operation that sends an AccountGuestAccessSchedule payload for a
 * guest, identified by account, user and guest ids, and reports completion through a callback
 * typed Void, so success carries no result.
 */
package com.veldetro.network.framework.service.api.v6.guest_access;

import com.veldetro.network.framework.RequestCallback;
import com.veldetro.network.framework.model.v6.accountguest_access_schedule.AccountGuestAccessSchedule;

public interface GuestAccessScheduleApi {
    void updateGuestAccessSchedule(String accountId,
                                   String userId,
                                   String guestId,
                                   AccountGuestAccessSchedule schedulePayload,
                                   RequestCallback<Void> callback);
}
