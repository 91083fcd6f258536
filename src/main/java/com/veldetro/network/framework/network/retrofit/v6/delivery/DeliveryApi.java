/*
 * Retrofit call that fetches delivery partner locations, with the version fixed in the path as
 * v6.0.
 */
package com.veldetro.network.framework.network.retrofit.v6.delivery;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface DeliveryApi {

    @GET("api/v6.0/Delivery/Partners/Locations")
    Call<ResponseBody> getPartnerLocations(@QueryMap Map<String, String> fields);
}
