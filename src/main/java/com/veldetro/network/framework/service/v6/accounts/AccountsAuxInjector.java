package com.veldetro.network.framework.service.v6.accounts;

import com.veldetro.network.framework.network.retrofit.v6.accounts.AccountDealerApi;

/**
 * Sets the Retrofit API field of {@link DealerDiagnosticsService}.
 */
public final class AccountsAuxInjector {
    /**
     * Unconditionally overwrites retrofitService; a null service fails with NullPointerException
     * at the assignment.
     */
    public static void injectService(DealerDiagnosticsService service, AccountDealerApi retrofitService) {
        service.dealerDiagnosticsServiceV6 = retrofitService;
    }
}
