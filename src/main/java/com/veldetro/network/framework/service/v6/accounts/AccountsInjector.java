package com.veldetro.network.framework.service.v6.accounts;

import com.veldetro.network.framework.network.retrofit.v6.accounts.AccountsApi;

/**
 * Sets the Retrofit API field of {@link AccountService}.
 */
public final class AccountsInjector {
    /**
     * Last call wins; nothing here rejects a null retrofitService or a null service.
     */
    public static void injectService(AccountService service, AccountsApi retrofitService) {
        service.accountServiceV6 = retrofitService;
    }
}
