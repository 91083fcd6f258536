/*
 * Declares one Retrofit GET keyed only by apiVersion, whose reply comes back as an unparsed
 * ResponseBody for the caller to read and close.
 */
package com.veldetro.network.framework.network.retrofit.v6.profiles;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface SalesforceContactApi {
    @GET("api/{apiVersion}/salesforcecontact")
    Call<ResponseBody> getSalesforceContact(@Path("apiVersion") String apiVersion);
}
