package com.veldetro.network.framework.network.retrofit.v6.accounts;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * The path sits directly under the version with no account id, so the route is not tied to one
 * account.
 */
public interface AccountAccessApi {

    /**
     * Route Uri: api/{apiVersion}/accountAccess
     * @param apiVersion    Kotlin Data Type: String
     * @return              Kotlin Data Type: ResponseBody
     */
    @GET("api/{apiVersion}/accountAccess")
    Call<ResponseBody> getAccountAccess(
            @Path("apiVersion") String apiVersion
            );

}
