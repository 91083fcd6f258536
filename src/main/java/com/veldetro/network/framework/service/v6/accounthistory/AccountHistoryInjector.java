/*
 * Wires an AccountHistoryApi into an AccountHistoryService by assigning the service's field
 * directly, without going through a setter.
 */
package com.veldetro.network.framework.service.v6.accounthistory;

import com.veldetro.network.framework.network.retrofit.v6.accounthistory.AccountHistoryApi;

/**
 * Sets the Retrofit API field of {@link AccountHistoryService}.
 */
public final class AccountHistoryInjector {
    /**
     * Each call overwrites whatever API the service held before.
     */
    public static void injectService(AccountHistoryService service, AccountHistoryApi retrofitService) {
        service.accountHistoryServiceV6 = retrofitService;
    }
}
