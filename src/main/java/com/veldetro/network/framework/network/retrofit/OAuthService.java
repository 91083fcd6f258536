/*
 * One GET to api/OAuth2/Auth carrying the five OAuth 2.0 authorization request parameters as query
 * values. Retrofit percent-encodes them and omits any that are null.
 */
package com.veldetro.network.framework.network.retrofit;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface OAuthService {

    @GET("api/OAuth2/Auth")
    Call<ResponseBody> authorize(
            @Query("response_type") String responseType,
            @Query("client_id") String clientId,
            @Query("scope") String scope,
            @Query("redirect_uri") String redirectUri,
            @Query("state") String state
    );
}
