/*
 * Account device calls pinned to fixed API versions rather than a caller-chosen one. Update,
 * delete and provider-token lookup use v5.1, while adding a device uses v5. Paths start with "/",
 * so they ignore any base URL path. Bodies are raw RequestBody values built by the caller.
 */
package com.veldetro.network.framework.network.retrofit;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface DeviceV5Service {

    @PUT("/api/v5.1/Accounts/{accountId}/Devices/{deviceId}")
    Call<ResponseBody> updateDeviceV5(@Path(value = "accountId", encoded = true) String accountId, @Path(value = "deviceId", encoded = true) String deviceId, @Body RequestBody payload);

    /**
     * This path spells "accounts" in lower case, unlike the other calls, and it is sent exactly as
     * written.
     */
    @GET("/api/v5.1/accounts/{accountId}/Devices/{serialNumber}/providerTokens")
    Call<ResponseBody> getProviderTokens(@Path(value = "accountId", encoded = true) String accountId, @Path(value = "serialNumber", encoded = true) String serialNumber);

    /**
     * Posts to v5, not v5.1 like the other calls here.
     */
    @POST("/api/v5/Accounts/{accountId}/Devices")
    Call<ResponseBody> addDevice(@Path(value = "accountId", encoded = true) String accountId, @Body RequestBody payload);

    @DELETE("/api/v5.1/Accounts/{accountId}/Devices/{deviceId}")
    Call<ResponseBody> deleteDevice(@Path(value = "accountId", encoded = true) String accountId, @Path(value = "deviceId", encoded = true) String deviceId);
}
