/*
 * Wi-Fi provisioning calls to URLs the caller supplies, each returning the raw body. Every method
 * carries the constant header "Wifi-Provision: true", which other request handling can test. An
 * absolute URL replaces the Retrofit base URL.
 */
package com.veldetro.network.framework.network.retrofit;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface WifiProvisionService {

    @GET
    @Headers("Wifi-Provision: true")
    Call<ResponseBody> getProvisionUrl(@Url String url);

    /**
     * Each map entry is appended as a query parameter to the given URL.
     */
    @GET
    @Headers("Wifi-Provision: true")
    Call<ResponseBody> getProvisionUrlWithQuery(@Url String url, @QueryMap Map<String, String> query);

    /**
     * The String payload passes through whichever converter is registered before it is sent.
     */
    @POST
    @Headers("Wifi-Provision: true")
    Call<ResponseBody> postProvision(@Url String url, @Body String payload);

    /**
     * Same signature and header as getProvisionUrl and getProvisionInfo.
     */
    @GET
    @Headers("Wifi-Provision: true")
    Call<ResponseBody> getProvisionData(@Url String url);

    @GET
    @Headers("Wifi-Provision: true")
    Call<ResponseBody> getProvisionInfo(@Url String url);
}
