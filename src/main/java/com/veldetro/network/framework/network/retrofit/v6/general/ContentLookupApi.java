/*
 * Declares one Retrofit GET for content by name and brand; encoded = true inserts both query
 * values as given, so callers must pre-encode them.
 */
package com.veldetro.network.framework.network.retrofit.v6.general;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ContentLookupApi {
    @GET("api/{apiVersion}/content")
    Call<ResponseBody> getContent(@Path("apiVersion") String apiVersion, @Query(value = "name", encoded = true) String name, @Query(value = "brand", encoded = true) String brand);
}
