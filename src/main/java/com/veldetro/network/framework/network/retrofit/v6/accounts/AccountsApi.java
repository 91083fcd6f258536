package com.veldetro.network.framework.network.retrofit.v6.accounts;

import com.veldetro.network.framework.model.v6.account.CreateAccount;
import com.veldetro.network.framework.model.v6.account.UpdateAccount;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * getAccounts and createAccount share one path and differ only in method and body. updateAccount
 * adds the accountId segment. All three take apiVersion as a path value rather than fixing it, so
 * the caller chooses the version.
 */
public interface AccountsApi {

    /**
     * Route Uri: api/{apiVersion}/accounts
     * @param apiVersion    Kotlin Data Type: String
     * @return              Kotlin Data Type: ResponseBody
     */
    @GET("api/{apiVersion}/accounts")
    Call<ResponseBody> getAccounts(
            @Path("apiVersion") String apiVersion
            );

    /**
     * Route Uri: api/{apiVersion}/accounts
     * @param apiVersion    Kotlin Data Type: String
     * @return              Kotlin Data Type: ResponseBody
     */
    @POST("api/{apiVersion}/accounts")
    Call<ResponseBody> createAccount(
            @Path("apiVersion") String apiVersion,
            @Body CreateAccount createAccount
            );

    /**
     * Route Uri: api/{apiVersion}/accounts/{accountId}
     *
     * @param apiVersion    Kotlin Data Type: String
     * @param accountId     Kotlin Data Type: String
     * @param updateAccount Kotlin Data Type
     * @return              Kotlin Data Type: ResponseBody
     */
    @PUT("api/{apiVersion}/accounts/{accountId}")
    Call<ResponseBody> updateAccount(
            @Path("apiVersion") String apiVersion,
            @Path("accountId") String accountId,
            @Body UpdateAccount updateAccount
            );

}
