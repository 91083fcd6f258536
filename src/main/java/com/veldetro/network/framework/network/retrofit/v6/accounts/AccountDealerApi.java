package com.veldetro.network.framework.network.retrofit.v6.accounts;

import com.veldetro.network.framework.model.v6.account.AccountDealer;
import com.veldetro.network.framework.model.v6.account.CreateFaultAlertOptOutRequest;

import okhttp3.f0;

import retrofit2.http.a;
import retrofit2.http.b;
import retrofit2.http.f;
import retrofit2.http.o;
import retrofit2.http.p;
import retrofit2.http.s;
import retrofit2.http.t;

/**
 * Several routes share a path and differ only in method. traceddealer, dealer, healthreport and
 * fault_alert each have read and delete forms. Note that device health reports use a singular
 * "device" segment.
 */
public interface AccountDealerApi {

    /**
     * Route Uri: api/{apiVersion}/accounts/{accountId}/traceddealer
     * @param apiVersion    Kotlin Data Type: String
     * @param accountId     Kotlin Data Type: String
     * @return              Kotlin Data Type: ResponseBody
     */
    @f("api/{apiVersion}/accounts/{accountId}/traceddealer")
    retrofit2.b<f0> getTracedDealer(
            @s("apiVersion") String apiVersion,
            @s("accountId") String accountId
            );

    /**
     * Route Uri: api/{apiVersion}/accounts/{accountId}/healthreport
     * @param apiVersion    Kotlin Data Type: String
     * @param accountId     Kotlin Data Type: String
     * @return              Kotlin Data Type: ResponseBody
     */
    @f("api/{apiVersion}/accounts/{accountId}/healthreport")
    retrofit2.b<f0> getHealthReport(
            @s("apiVersion") String apiVersion,
            @s("accountId") String accountId
            );

    /**
     * Same path as postDeviceHealthReport and deleteDeviceHealthReport. The account-level
     * healthreport route has no device segment.
     */
    @f("api/{apiVersion}/accounts/{accountId}/device/{deviceId}/healthreport")
    retrofit2.b<f0> getDeviceHealthReport(
            @s("apiVersion") String apiVersion,
            @s("accountId") String accountId,
            @s("deviceId") String deviceId
            );

    /**
     * The device comes after fault_alert here, the reverse of the healthreport routes.
     * deleteFaultAlert uses this same path.
     */
    @f("api/{apiVersion}/accounts/{accountId}/fault_alert/device/{deviceId}")
    retrofit2.b<f0> getFaultAlert(
            @s("apiVersion") String apiVersion,
            @s("accountId") String accountId,
            @s("deviceId") String deviceId
            );

    /**
     * donotcall is a primitive boolean, so it can never be null and carries true or false on every
     * call. It is also marked encoded = true, unlike the other values.
     */
    @o("api/{apiVersion}/accounts/{accountId}/device/{deviceId}/healthreport")
    retrofit2.b<f0> postDeviceHealthReport(
            @s("apiVersion") String apiVersion,
            @s("accountId") String accountId,
            @s("deviceId") String deviceId,
            @t(value = "donotcall", encoded = true) boolean donotcall
            );

    /**
     * Takes no body; the device is named by path alone, matching getDeviceHealthReport.
     */
    @b("api/{apiVersion}/accounts/{accountId}/device/{deviceId}/healthreport")
    retrofit2.b<f0> deleteDeviceHealthReport(
            @s("apiVersion") String apiVersion,
            @s("accountId") String accountId,
            @s("deviceId") String deviceId
            );

    /**
     * Has no device segment, unlike getFaultAlert and deleteFaultAlert. The body is a
     * CreateFaultAlertOptOutRequest, although the parameter is named createAccountRequest.
     */
    @p("api/{apiVersion}/accounts/{accountId}/fault_alert")
    retrofit2.b<f0> updateFaultAlert(
            @s("apiVersion") String apiVersion,
            @s("accountId") String accountId,
            @a CreateFaultAlertOptOutRequest createAccountRequest
            );
    /**
     * Route Uri: api/{apiVersion}/accounts/{accountId}/traceddealer
     * @param apiVersion    Kotlin Data Type: String
     * @param accountId     Kotlin Data Type: String
     * @return              Kotlin Data Type: ResponseBody
     */
    @b("api/{apiVersion}/accounts/{accountId}/traceddealer")
    retrofit2.b<f0> deleteTracedDealer(
            @s("apiVersion") String apiVersion,
            @s("accountId") String accountId
            );

    /**
     * Route Uri: api/{apiVersion}/accounts/{accountId}/dealer
     * @param apiVersion    Kotlin Data Type: String
     * @param accountId     Kotlin Data Type: String
     * @return              Kotlin Data Type: ResponseBody
     */
    @f("api/{apiVersion}/accounts/{accountId}/dealer")
    retrofit2.b<f0> getDealer(
            @s("apiVersion") String apiVersion,
            @s("accountId") String accountId
            );

    /**
     * Route Uri: api/{apiVersion}/accounts/{accountId}/fault_alert/device/{deviceId}
     * @param apiVersion    Kotlin Data Type: String
     * @param accountId     Kotlin Data Type: String
     * @return              Kotlin Data Type: ResponseBody
     */
    @b("api/{apiVersion}/accounts/{accountId}/fault_alert/device/{deviceId}")
    retrofit2.b<f0> deleteFaultAlert(
            @s("apiVersion") String apiVersion,
            @s("accountId") String accountId,
            @s("deviceId") String deviceId
            );

    /**
     * Route Uri: api/{apiVersion}/accounts/{accountId}/dealer
     * @param apiVersion    Kotlin Data Type: String
     * @param accountId     Kotlin Data Type: String
     * @return              Kotlin Data Type: ResponseBody
     */
    @o("api/{apiVersion}/accounts/{accountId}/dealer")
    retrofit2.b<f0> createDealer(
            @s("apiVersion") String apiVersion,
            @s("accountId") String accountId,
            @a AccountDealer accountDealer
            );

    /**
     * Route Uri: api/{apiVersion}/accounts/{accountId}/dealer
     * @param apiVersion    Kotlin Data Type: String
     * @param accountId     Kotlin Data Type: String
     * @return              Kotlin Data Type: ResponseBody
     */
    @b("api/{apiVersion}/accounts/{accountId}/dealer")
    retrofit2.b<f0> deleteDealer(
            @s("apiVersion") String apiVersion,
            @s("accountId") String accountId
            );

}
