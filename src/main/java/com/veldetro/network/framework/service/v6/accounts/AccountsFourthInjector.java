package com.veldetro.network.framework.service.v6.accounts;

import com.veldetro.network.framework.network.retrofit.v6.accounts.AccountAccessApi;

/**
 * Sets the Retrofit API field of {@link MyAccountAccessService}.
 */
public final class AccountsFourthInjector {
    /**
     * Writes retrofitService directly; a second call overwrites the first, and null is accepted.
     */
    public static void injectService(MyAccountAccessService service, AccountAccessApi retrofitService) {
        service.myAccountAccessServiceV6 = retrofitService;
    }
}
