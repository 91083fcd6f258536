/*
 * Declares Retrofit calls on one device under My/SmartDevices, selected by smartDeviceUUID: remove
 * it, update its registration with RegisterSmartDeviceV6Dto, and read its tags.
 */
package com.veldetro.network.framework.network.retrofit.v6.profiles;

import com.veldetro.network.framework.model.v6.myprofile.RegisterSmartDeviceV6Dto;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface SmartDeviceApi {
    /**
     * smartDeviceUUID uses encoded = true, so it must already be URL-safe, while apiVersion is
     * still percent-encoded. A null UUID fails with IllegalArgumentException before sending.
     */
    @DELETE("api/{apiVersion}/My/SmartDevices/{smartDeviceUUID}")
    Call<ResponseBody> deleteSmartDevice(@Path("apiVersion") String apiVersion,
                            @Path( value = "smartDeviceUUID", encoded = true ) String smartDeviceUUID);

    @PUT("api/{apiVersion}/My/SmartDevices/{smartDeviceUUID}")
    Call<ResponseBody> updateSmartDevice(@Path("apiVersion") String apiVersion,
                            @Path( value = "smartDeviceUUID", encoded = true ) String smartDeviceUUID,
                            @Body RegisterSmartDeviceV6Dto registerModel);

    @GET("api/{apiVersion}/My/SmartDevices/{smartDeviceUUID}/tags")
    Call<ResponseBody> getSmartDeviceTags(@Path("apiVersion") String apiVersion,
                             @Path( value = "smartDeviceUUID", encoded = true ) String smartDeviceUUID);

}
