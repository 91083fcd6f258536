package com.veldetro.network.framework.service.v6.accounts;

import com.veldetro.network.framework.network.retrofit.v6.accounts.InstallerApi;

/**
 * Sets the Retrofit API field of {@link InstallerProgramService}.
 */
public final class AccountsThirdInjector {
    /**
     * Each call replaces the previous value; null arguments are not checked here.
     */
    public static void injectService(InstallerProgramService service, InstallerApi retrofitService) {
        service.api = retrofitService;
    }
}
