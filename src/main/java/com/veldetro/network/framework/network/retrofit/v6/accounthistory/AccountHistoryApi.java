package com.veldetro.network.framework.network.retrofit.v6.accounthistory;

import okhttp3.f0;

import retrofit2.http.b;
import retrofit2.http.f;
import retrofit2.http.s;
import retrofit2.http.t;

/**
 * Both routes share one path and are fixed at v6.0, with no apiVersion value. Reading takes a
 * continue token for paging. Deleting takes only the account, so it cannot be narrowed to a page.
 */
public interface AccountHistoryApi {

    /**
     * Route Uri: api/v6.0/accounts/{accountId}/accountHistory
     * @param accountId     Kotlin Data Type: String
     * @param continueToken Kotlin Data Type: String, represents value of continue query param
     * @return              Kotlin Data Type: ResponseBody
     */
    @f("api/v6.0/accounts/{accountId}/accountHistory")
    retrofit2.b<f0> getAccountHistory(
            @s("accountId") String accountId,
            @t("continue") String continueToken
            );

    /**
     * Route Uri: api/v6.0/accounts/{accountId}/accountHistory
     * @param accountId         Kotlin Data Type: String
     * @return                  Kotlin Data Type: ResponseBody
     */
    @b("api/v6.0/accounts/{accountId}/accountHistory")
    retrofit2.b<f0> deleteAccountHistory(
            @s("accountId") String accountId
            );

}
