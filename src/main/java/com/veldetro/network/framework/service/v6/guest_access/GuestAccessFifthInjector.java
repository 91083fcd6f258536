/*
 * Wires a MyInvitationApi into a MyAccountInvitationService by assigning the service's field
 * directly, without going through a setter.
 */
package com.veldetro.network.framework.service.v6.guest_access;

import com.veldetro.network.framework.network.retrofit.v6.guestaccess.MyInvitationApi;

/**
 * Sets the {@code myAccountInvitationApi} field of {@link MyAccountInvitationService}.
 */
public final class GuestAccessFifthInjector {
    /**
     * Stores the API in myAccountInvitationServiceV6, and a later call replaces it.
     */
    public static void injectService(MyAccountInvitationService service, MyInvitationApi retrofitService) {
        service.myAccountInvitationServiceV6 = retrofitService;
    }
}
