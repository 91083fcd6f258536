/*
 * Retrofit calls that drive a door opener workflow: start it with a StartLearningBody, continue
 * it, poll its typed status, or cancel it, plus a lookup of branding questions. The device is
 * addressed by a deviceId path value rather than a serial number, and Retrofit percent-encodes
 * every path value.
 */
package com.veldetro.network.framework.network.retrofit.v6.devices;

import java.util.Map;

import com.veldetro.network.framework.model.vgdoservice.body.StartLearningBody;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;

public interface DoorOpenerWorkflowApi {

    @PUT("api/{apiVersion}/accounts/{accountId}/door_openers/{deviceId}/start_workflow")
    Call<ResponseBody> startWorkflow(@Path("apiVersion") String apiVersion, @Path("accountId") String accountId, @Path("deviceId") String deviceId, @Body StartLearningBody body);

    @PUT("api/{apiVersion}/accounts/{accountId}/door_openers/{deviceId}/continue_workflow")
    Call<ResponseBody> continueWorkflow(@Path("apiVersion") String apiVersion, @Path("accountId") String accountId, @Path("deviceId") String deviceId);

    @GET("api/{apiVersion}/accounts/{accountId}/door_openers/{deviceId}/typed_workflow_status")
    Call<ResponseBody> getTypedWorkflowStatus(@Path("apiVersion") String apiVersion, @Path("accountId") String accountId, @Path("deviceId") String deviceId);

    @PUT("api/{apiVersion}/accounts/{accountId}/door_openers/{deviceId}/cancel_workflow")
    Call<ResponseBody> cancelWorkflow(@Path("apiVersion") String apiVersion, @Path("accountId") String accountId, @Path("deviceId") String deviceId);

    /**
     * Each entry of queryParams is appended as its own query parameter; Retrofit throws
     * IllegalArgumentException for a null map, key or value.
     */
    @GET("api/{apiVersion}/accounts/{accountId}/door_openers/{deviceId}/branding_questions")
    Call<ResponseBody> getBrandingQuestions(@Path("apiVersion") String apiVersion, @Path("accountId") String accountId, @Path("deviceId") String deviceId, @QueryMap Map<String, String> queryParams);
}
