package com.veldetro.network.framework.network.retrofit.v6.accounts;

import okhttp3.f0;

import retrofit2.http.f;
import retrofit2.http.s;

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
    @f("api/{apiVersion}/accountAccess")
    retrofit2.b<f0> getAccountAccess(
            @s("apiVersion") String apiVersion
            );

}
