/*
 * Declares Retrofit GETs for reference data (content, timezones and countries), each returning a
 * raw ResponseBody for the caller to parse.
 */
package com.veldetro.network.framework.network.retrofit.v6.general;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface GeneralInfoApi {
    /**
     * Hits the same content path as ContentLookupApi and adds a region filter; all three values
     * are sent unencoded, and a null one is left off.
     */
    @GET("api/{apiVersion}/content")
    Call<ResponseBody> getContent(@Path("apiVersion") String apiVersion, @Query(value = "name", encoded = true) String name,
                     @Query(value = "brand", encoded = true) String brand, @Query(value = "region", encoded = true) String region);

    @GET("api/{apiVersion}/timezones")
    Call<ResponseBody> getTimezones(@Path("apiVersion") String apiVersion);

    @GET("api/{apiVersion}/countries")
    Call<ResponseBody> getCountries(@Path("apiVersion") String apiVersion);
}
