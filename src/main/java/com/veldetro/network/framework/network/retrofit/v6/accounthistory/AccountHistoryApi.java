package com.veldetro.network.framework.network.retrofit.v6.accounthistory;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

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
    @GET("api/v6.0/accounts/{accountId}/accountHistory")
    Call<ResponseBody> getAccountHistory(
            @Path("accountId") String accountId,
            @Query("continue") String continueToken
            );

    /**
     * Route Uri: api/v6.0/accounts/{accountId}/accountHistory
     * @param accountId         Kotlin Data Type: String
     * @return                  Kotlin Data Type: ResponseBody
     */
    @DELETE("api/v6.0/accounts/{accountId}/accountHistory")
    Call<ResponseBody> deleteAccountHistory(
            @Path("accountId") String accountId
            );

}
