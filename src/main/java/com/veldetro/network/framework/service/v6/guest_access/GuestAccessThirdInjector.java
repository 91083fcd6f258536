/*
 * Wires an InvitationScheduleApi into an InvitationScheduleService by assigning the service's
 * field directly, without going through a setter.
 */
package com.veldetro.network.framework.service.v6.guest_access;

import com.veldetro.network.framework.network.retrofit.v6.guestaccess.InvitationScheduleApi;

/**
 * Sets the {@code invitationScheduleApi} field of {@link InvitationScheduleService}.
 */
public final class GuestAccessThirdInjector {
    /**
     * Stores the API in accountInvitationScheduleServiceV6, and a later call replaces it.
     */
    public static void injectService(InvitationScheduleService service, InvitationScheduleApi retrofitService) {
        service.accountInvitationScheduleServiceV6 = retrofitService;
    }
}
