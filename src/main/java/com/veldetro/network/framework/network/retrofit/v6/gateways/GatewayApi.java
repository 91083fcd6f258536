/*
 * Declares the Retrofit endpoints for a gateway under an account: adding, updating and deleting
 * it, listing its programmable devices, reading a pre-owned account, and running learn and
 * sensor-learn sessions. Retrofit builds an implementation from these annotations, and each method
 * returns an unexecuted Call whose raw ResponseBody the caller must parse and close. Every path
 * carries apiVersion and accountId, and Retrofit percent-encodes them because no @Path here sets
 * encoded. Learn sessions are separate start, status and stop calls, so the caller sets their
 * order.
 */
package com.veldetro.network.framework.network.retrofit.v6.gateways;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface GatewayApi {
    @POST("api/{apiVersion}/accounts/{accountId}/gateways")
    Call<ResponseBody> addGateway(@Path("apiVersion") String apiVersion, @Path("accountId") String accountId, @Body RequestBody body);

    /**
     * The gateway is picked by the {serialNumber} segment; a null serialNumber fails with
     * IllegalArgumentException before any request is sent.
     */
    @DELETE("api/{apiVersion}/accounts/{accountId}/gateways/{serialNumber}")
    Call<ResponseBody> deleteGateway(@Path("apiVersion") String apiVersion, @Path("accountId") String accountId, @Path("serialNumber") String serialNumber);

    @GET("api/{apiVersion}/accounts/{accountId}/gateways/{gatewayId}/programmable_devices")
    Call<ResponseBody> getProgrammableDevices(@Path("apiVersion") String apiVersion, @Path("accountId") String accountId, @Path("gatewayId") String myQGatewayId);

    @GET("api/{apiVersion}/accounts/{accountId}/gateways/{gatewayId}/sensor_connected")
    Call<ResponseBody> checkSensorConnected(@Path("apiVersion") String apiVersion, @Path("accountId") String accountId, @Path("gatewayId") String myQGatewayId, @Query("vgdoSerialNumber") String myQDoorId);

    @PUT("api/{apiVersion}/accounts/{accountId}/gateways/{gatewayId}/start_sensor_learn")
    Call<ResponseBody> startSensorLearn(@Path("apiVersion") String apiVersion, @Path("accountId") String accountId, @Path("gatewayId") String myQGatewayId, @Body RequestBody body);

    @PUT("api/{apiVersion}/accounts/{accountId}/gateways/{gatewayId}/stop_sensor_learn")
    Call<ResponseBody> stopSensorLearn(@Path("apiVersion") String apiVersion, @Path("accountId") String accountId, @Path("gatewayId") String myQGatewayId, @Body RequestBody body);

    @GET("api/{apiVersion}/accounts/{accountId}/gateways/{gatewayId}/sensor_learn_status")
    Call<ResponseBody> getSensorLearnStatus(@Path("apiVersion") String apiVersion, @Path("accountId") String accountId, @Path("gatewayId") String myQGatewayId, @Query("vgdoSerialNumber") String myQDoorId);

    /**
     * The leading slash makes Retrofit resolve this path from the host root, dropping any path on
     * the base URL, unlike the relative paths above.
     */
    @PUT("/api/{apiVersion}/accounts/{accountId}/gateways/{serialNumber}")
    Call<ResponseBody> updateGateway(@Path("apiVersion") String apiVersion, @Path("accountId") String accountId, @Path("serialNumber") String serialNumber, @Body RequestBody gatewayUpdate);

    @GET("api/{apiVersion}/accounts/{accountId}/gateways/{serialNumber}/preownedaccount")
    Call<ResponseBody> getPreownedAccount(@Path("apiVersion") String apiVersion, @Path("accountId") String accountId, @Path("serialNumber") String serialNumber);

    /**
     * startLearning and stopLearning declare no body, so Retrofit sends these PUTs with an empty
     * request body.
     */
    @PUT("/api/{apiVersion}/accounts/{accountId}/gateways/{serialNumber}/start_learning")
    Call<ResponseBody> startLearning(@Path("apiVersion") String apiVersion, @Path("accountId") String accountId, @Path("serialNumber") String serialNumber);

    @PUT("/api/{apiVersion}/accounts/{accountId}/gateways/{serialNumber}/stop_learning")
    Call<ResponseBody> stopLearning(@Path("apiVersion") String apiVersion, @Path("accountId") String accountId, @Path("serialNumber") String serialNumber);
}
