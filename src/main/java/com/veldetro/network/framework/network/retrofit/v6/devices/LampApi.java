/*
 * Retrofit calls for lamps under an account: delete, rename through an UpdateNameBody, and switch
 * on or off. The on and off calls are PUTs without a body, so Retrofit sends an empty one.
 */
package com.veldetro.network.framework.network.retrofit.v6.devices;

import com.veldetro.network.framework.model.vgdoservice.body.UpdateNameBody;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface LampApi {
    @DELETE(value = "api/{apiVersion}/accounts/{accountId}/lamps/{serialNumber}")
    Call<ResponseBody> deleteLamp(@Path("apiVersion") String apiVersion, @Path("accountId") String accountId, @Path("serialNumber") String serialNumber);

    /**
     * The lamp_serialNumber placeholder is filled from the serialNumber argument, and Retrofit
     * percent-encodes it like the other path values here.
     */
    @PUT("api/{apiVersion}/accounts/{accountId}/lamps/{lamp_serialNumber}")
    Call<ResponseBody> updateLamp(@Path("apiVersion") String apiVersion, @Path("accountId") String accountId, @Path("lamp_serialNumber") String serialNumber, @Body UpdateNameBody body);

    @PUT("api/{apiVersion}/accounts/{accountId}/lamps/{serialNumber}/on")
    Call<ResponseBody> turnLampOn(@Path("apiVersion") String apiVersion, @Path("accountId") String accountId, @Path("serialNumber") String serialNumber);

    @PUT("api/{apiVersion}/accounts/{accountId}/lamps/{serialNumber}/off")
    Call<ResponseBody> turnLampOff(@Path("apiVersion") String apiVersion, @Path("accountId") String accountId, @Path("serialNumber") String serialNumber);
}
