/*
 * Declares asynchronous guest operations on one account: listing delivers AccountGuests to the
 * callback, while removing a guest by id reports only completion.
 */
package com.veldetro.network.framework.service.api.v6.guest_access;

import com.veldetro.network.framework.RequestCallback;
import com.veldetro.network.framework.model.v6.accountguests.AccountGuests;

public interface GuestApi {
    void getGuests(String accountId,
                   RequestCallback<AccountGuests> callback);

    void removeGuest(String accountId,
                     String guestId,
                     RequestCallback<Void> callback);
}
