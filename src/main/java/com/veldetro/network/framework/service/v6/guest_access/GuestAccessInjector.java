/*
 * Wires an AccessScheduleApi into an AccessScheduleService by assigning the service's field
 * directly, without going through a setter.
 */
package com.veldetro.network.framework.service.v6.guest_access;

import com.veldetro.network.framework.network.retrofit.v6.guestaccess.AccessScheduleApi;

/**
 * Sets the {@code accessScheduleApi} field of {@link AccessScheduleService}.
 */
public final class GuestAccessInjector {
    /**
     * Stores the API in accountGuestsAccessSchedulesServiceV6, and a later call replaces it.
     */
    public static void injectService(AccessScheduleService service, AccessScheduleApi retrofitService) {
        service.accountGuestsAccessSchedulesServiceV6 = retrofitService;
    }
}
