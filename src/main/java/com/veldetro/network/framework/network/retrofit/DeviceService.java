/*
 * Account device endpoints whose API version is a path segment chosen by the caller. Paths start
 * with "/", so Retrofit resolves them from the host root and drops any path in the base URL. All
 * path values are encoded=true and inserted verbatim. Each call returns the raw body.
 */
package com.veldetro.network.framework.network.retrofit;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface DeviceService {

    /**
     * apiVersion is inserted as written, so the caller supplies the whole version segment.
     */
    @GET("/api/{apiVersion}/Accounts/{accountId}/Devices")
    Call<ResponseBody> getDevices(@Path(value = "apiVersion", encoded = true) String apiVersion, @Path(value = "accountId", encoded = true) String accountId);

    @GET("/api/{apiVersion}/Accounts/{accountId}/Devices/{serialNumber}")
    Call<ResponseBody> getDevice(@Path(value = "apiVersion", encoded = true) String apiVersion, @Path(value = "accountId", encoded = true) String accountId, @Path(value = "serialNumber", encoded = true) String serialNumber);

    @GET("/api/{apiVersion}/Accounts/{accountId}/Devices/{deviceId}/Transmitters")
    Call<ResponseBody> getDeviceTransmitters(@Path(value = "apiVersion", encoded = true) String apiVersion, @Path(value = "accountId", encoded = true) String accountId, @Path(value = "deviceId", encoded = true) String deviceId);

    /**
     * The payload is a raw OkHttp RequestBody, so the caller sets its bytes and media type and no
     * converter runs.
     */
    @PUT("/api/{apiVersion}/Accounts/{accountId}/Devices/{deviceId}")
    Call<ResponseBody> updateDevice(@Path(value = "apiVersion", encoded = true) String apiVersion, @Path(value = "accountId", encoded = true) String accountId, @Path(value = "deviceId", encoded = true) String deviceId, @Body RequestBody payload);
}
