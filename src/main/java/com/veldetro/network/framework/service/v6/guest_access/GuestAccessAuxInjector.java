/*
 * Wires an AccountUserApi into an AccountGuestsService by assigning the service's field directly,
 * without going through a setter.
 */
package com.veldetro.network.framework.service.v6.guest_access;

import com.veldetro.network.framework.network.retrofit.v6.guestaccess.AccountUserApi;

/**
 * Sets the {@code accountGuestsApi} field of {@link AccountGuestsService}.
 */
public final class GuestAccessAuxInjector {
    /**
     * Stores the API in accountGuestsServiceV6, and a later call replaces it.
     */
    public static void injectService(AccountGuestsService service, AccountUserApi retrofitService) {
        service.accountGuestsServiceV6 = retrofitService;
    }
}
