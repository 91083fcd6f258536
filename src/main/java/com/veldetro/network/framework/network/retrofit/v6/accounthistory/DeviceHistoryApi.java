package com.veldetro.network.framework.network.retrofit.v6.accounthistory;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The device id goes into the devices query value, not the path, despite the singular name. Delete
 * takes only the account id, so it cannot be limited to one device.
 */
public interface DeviceHistoryApi {

    /**
     * Route Uri: api/v6.0/accounts/{accountId}/deviceHistory
     * @param accountId     Kotlin Data Type: String
     * @param deviceId      Kotlin Data Type: String, represents value of devices query param
     * @param continueToken Kotlin Data Type: String, represents value of continue query param
     * @return              Kotlin Data Type: ResponseBody
     */
    @GET("api/v6.0/accounts/{accountId}/deviceHistory")
    Call<ResponseBody> getDeviceHistory(
            @Path("accountId") String accountId,
            @Query("devices") String deviceId,
            @Query("continue") String continueToken
            );

    /**
     * Route Uri: api/v6.0/accounts/{accountId}/deviceHistory
     * @param accountId         Kotlin Data Type: String
     * @return                  Kotlin Data Type: ResponseBody
     */
    @DELETE("api/v6.0/accounts/{accountId}/deviceHistory")
    Call<ResponseBody> deleteDeviceHistory(
            @Path("accountId") String accountId
            );

}
