/*
 * Wires an InvitationApi into an AccountInvitationService by assigning the service's field
 * directly, without going through a setter.
 */
package com.veldetro.network.framework.service.v6.guest_access;

import com.veldetro.network.framework.network.retrofit.v6.guestaccess.InvitationApi;

/**
 * Sets the {@code accountInvitationApi} field of {@link AccountInvitationService}.
 */
public final class GuestAccessFourthInjector {
    /**
     * Stores the API in accountInvitationServiceV6, and a later call replaces it.
     */
    public static void injectService(AccountInvitationService service, InvitationApi retrofitService) {
        service.accountInvitationServiceV6 = retrofitService;
    }
}
