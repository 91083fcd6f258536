/*
 * Declares Retrofit calls that list an account's users and remove one by accountUserId; both
 * return the raw response body.
 */
package com.veldetro.network.framework.network.retrofit.v6.guestaccess;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface AccountUserApi {
    @GET("api/{apiVersion}/accounts/{accountId}/users")
    Call<ResponseBody> getAccountUsers(@Path("apiVersion") String apiVersion, @Path("accountId") String accountId);

    /**
     * A null id in any segment fails with IllegalArgumentException before any request is sent.
     */
    @DELETE("api/{apiVersion}/accounts/{accountId}/users/{accountUserId}")
    Call<ResponseBody> deleteAccountUser(@Path("apiVersion") String apiVersion,
                            @Path("accountId") String accountId,
                            @Path("accountUserId") String accountUserId);
}
