/*
 * Declares Retrofit calls that read the user data protection state and record acceptance of terms
 * through a bodyless PUT, for which Retrofit sends an empty body.
 */
package com.veldetro.network.framework.network.retrofit.v6.profiles;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface DataProtectionApi {
    @GET("api/{apiVersion}/userdataprotection")
    Call<ResponseBody> getDataProtection(@Path("apiVersion") String apiVersion);

    @PUT("api/{apiVersion}/userdataprotection/acceptterms")
    Call<ResponseBody> acceptTerms(@Path("apiVersion") String apiVersion);
}
