package com.veldetro.network.framework.network.retrofit.v6.accounthistory;

import okhttp3.f0;

import retrofit2.http.b;
import retrofit2.http.f;
import retrofit2.http.s;
import retrofit2.http.t;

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
    @f("api/v6.0/accounts/{accountId}/deviceHistory")
    retrofit2.b<f0> getDeviceHistory(
            @s("accountId") String accountId,
            @t("devices") String deviceId,
            @t("continue") String continueToken
            );

    /**
     * Route Uri: api/v6.0/accounts/{accountId}/deviceHistory
     * @param accountId         Kotlin Data Type: String
     * @return                  Kotlin Data Type: ResponseBody
     */
    @b("api/v6.0/accounts/{accountId}/deviceHistory")
    retrofit2.b<f0> deleteDeviceHistory(
            @s("accountId") String accountId
            );

}
