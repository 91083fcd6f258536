package com.veldetro.network.framework.network.retrofit.v6.accounts;

import com.veldetro.network.framework.model.v6.account.AccountDealer;
import com.veldetro.network.framework.model.v6.account.CreateFaultAlertOptOutRequest;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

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
    @GET("api/{apiVersion}/accounts/{accountId}/traceddealer")
    Call<ResponseBody> getTracedDealer(
            @Path("apiVersion") String apiVersion,
            @Path("accountId") String accountId
            );

    /**
     * Route Uri: api/{apiVersion}/accounts/{accountId}/healthreport
     * @param apiVersion    Kotlin Data Type: String
     * @param accountId     Kotlin Data Type: String
     * @return              Kotlin Data Type: ResponseBody
     */
    @GET("api/{apiVersion}/accounts/{accountId}/healthreport")
    Call<ResponseBody> getHealthReport(
            @Path("apiVersion") String apiVersion,
            @Path("accountId") String accountId
            );

    /**
     * Same path as postDeviceHealthReport and deleteDeviceHealthReport. The account-level
     * healthreport route has no device segment.
     */
    @GET("api/{apiVersion}/accounts/{accountId}/device/{deviceId}/healthreport")
    Call<ResponseBody> getDeviceHealthReport(
            @Path("apiVersion") String apiVersion,
            @Path("accountId") String accountId,
            @Path("deviceId") String deviceId
            );

    /**
     * The device comes after fault_alert here, the reverse of the healthreport routes.
     * deleteFaultAlert uses this same path.
     */
    @GET("api/{apiVersion}/accounts/{accountId}/fault_alert/device/{deviceId}")
    Call<ResponseBody> getFaultAlert(
            @Path("apiVersion") String apiVersion,
            @Path("accountId") String accountId,
            @Path("deviceId") String deviceId
            );

    /**
     * donotcall is a primitive boolean, so it can never be null and carries true or false on every
     * call. It is also marked encoded = true, unlike the other values.
     */
    @POST("api/{apiVersion}/accounts/{accountId}/device/{deviceId}/healthreport")
    Call<ResponseBody> postDeviceHealthReport(
            @Path("apiVersion") String apiVersion,
            @Path("accountId") String accountId,
            @Path("deviceId") String deviceId,
            @Query(value = "donotcall", encoded = true) boolean donotcall
            );

    /**
     * Takes no body; the device is named by path alone, matching getDeviceHealthReport.
     */
    @DELETE("api/{apiVersion}/accounts/{accountId}/device/{deviceId}/healthreport")
    Call<ResponseBody> deleteDeviceHealthReport(
            @Path("apiVersion") String apiVersion,
            @Path("accountId") String accountId,
            @Path("deviceId") String deviceId
            );

    /**
     * Has no device segment, unlike getFaultAlert and deleteFaultAlert. The body is a
     * CreateFaultAlertOptOutRequest, although the parameter is named createAccountRequest.
     */
    @PUT("api/{apiVersion}/accounts/{accountId}/fault_alert")
    Call<ResponseBody> updateFaultAlert(
            @Path("apiVersion") String apiVersion,
            @Path("accountId") String accountId,
            @Body CreateFaultAlertOptOutRequest createAccountRequest
            );
    /**
     * Route Uri: api/{apiVersion}/accounts/{accountId}/traceddealer
     * @param apiVersion    Kotlin Data Type: String
     * @param accountId     Kotlin Data Type: String
     * @return              Kotlin Data Type: ResponseBody
     */
    @DELETE("api/{apiVersion}/accounts/{accountId}/traceddealer")
    Call<ResponseBody> deleteTracedDealer(
            @Path("apiVersion") String apiVersion,
            @Path("accountId") String accountId
            );

    /**
     * Route Uri: api/{apiVersion}/accounts/{accountId}/dealer
     * @param apiVersion    Kotlin Data Type: String
     * @param accountId     Kotlin Data Type: String
     * @return              Kotlin Data Type: ResponseBody
     */
    @GET("api/{apiVersion}/accounts/{accountId}/dealer")
    Call<ResponseBody> getDealer(
            @Path("apiVersion") String apiVersion,
            @Path("accountId") String accountId
            );

    /**
     * Route Uri: api/{apiVersion}/accounts/{accountId}/fault_alert/device/{deviceId}
     * @param apiVersion    Kotlin Data Type: String
     * @param accountId     Kotlin Data Type: String
     * @return              Kotlin Data Type: ResponseBody
     */
    @DELETE("api/{apiVersion}/accounts/{accountId}/fault_alert/device/{deviceId}")
    Call<ResponseBody> deleteFaultAlert(
            @Path("apiVersion") String apiVersion,
            @Path("accountId") String accountId,
            @Path("deviceId") String deviceId
            );

    /**
     * Route Uri: api/{apiVersion}/accounts/{accountId}/dealer
     * @param apiVersion    Kotlin Data Type: String
     * @param accountId     Kotlin Data Type: String
     * @return              Kotlin Data Type: ResponseBody
     */
    @POST("api/{apiVersion}/accounts/{accountId}/dealer")
    Call<ResponseBody> createDealer(
            @Path("apiVersion") String apiVersion,
            @Path("accountId") String accountId,
            @Body AccountDealer accountDealer
            );

    /**
     * Route Uri: api/{apiVersion}/accounts/{accountId}/dealer
     * @param apiVersion    Kotlin Data Type: String
     * @param accountId     Kotlin Data Type: String
     * @return              Kotlin Data Type: ResponseBody
     */
    @DELETE("api/{apiVersion}/accounts/{accountId}/dealer")
    Call<ResponseBody> deleteDealer(
            @Path("apiVersion") String apiVersion,
            @Path("accountId") String accountId
            );

}
