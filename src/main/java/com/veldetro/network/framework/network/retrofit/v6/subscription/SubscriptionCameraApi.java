/*
 * Retrofit interface for account and camera subscription endpoints. Each method fills the
 * apiVersion and accountId path segments, plus the camera serial number for camera-scoped calls,
 * and returns an unexecuted Call of raw ResponseBody, so parsing is left to the caller, for
 * example ApiService.enqueueCall. Two PUT methods hit the myqvideo get-started path, one at
 * account level and one per camera, and send no body. Only postCameraSubscription sends a body: a
 * SubscriptionPlanV6RequestDto, encoded by whatever converter the Retrofit instance has.
 */
package com.veldetro.network.framework.network.retrofit.v6.subscription;

import com.veldetro.network.framework.model.v6.subscription.SubscriptionPlanV6RequestDto;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Path;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;

/**
 * Retrofit URL-encodes each path value, and the relative path resolves against the base URL. For
 * example, apiVersion v6 and accountId abc give api/v6/accounts/abc/subscriptions for
 * getAccountSubscriptions, while the camera GET and POST share one path and differ only by HTTP
 * method and body.
 */
public interface SubscriptionCameraApi {

    /**
     * METHOD OVERVIEW
     * <p>
     * Calls the MyQ Video get-started endpoint for an account
     */
    @PUT("api/{apiVersion}/accounts/{accountId}/subscriptions/myqvideo/getstarted")
    Call<ResponseBody> startMyQVideoGetStarted(@Path("apiVersion") String apiVersion,
                                        @Path("accountId") String accountId);

    /**
     * METHOD OVERVIEW
     * <p>
     * Retrieve camera subscription data
     */
    @GET("api/{apiVersion}/accounts/{accountId}/cameras/{cameraSerialNumber}/subscriptions")
    Call<ResponseBody> getCameraSubscriptions(@Path("apiVersion") String apiVersion,
                                       @Path("accountId") String accountId,
                                       @Path("cameraSerialNumber") String cameraSerialNumber);

    /**
     * METHOD OVERVIEW
     * <p>
     * Create a camera subscription
     */
    @POST("api/{apiVersion}/accounts/{accountId}/cameras/{cameraSerialNumber}/subscriptions")
    Call<ResponseBody> postCameraSubscription(@Path("apiVersion") String apiVersion,
                                       @Path("accountId") String accountId,
                                       @Path("cameraSerialNumber") String cameraSerialNumber,
                                       @Body SubscriptionPlanV6RequestDto dto);

    /**
     * METHOD OVERVIEW
     * <p>
     * Retrieve account subscription data
     */
    @GET("api/{apiVersion}/accounts/{accountId}/subscriptions")
    Call<ResponseBody> getAccountSubscriptions(@Path("apiVersion") String apiVersion,
                                        @Path("accountId") String accountId);

    /**
     * METHOD OVERVIEW
     * <p>
     * Calls the MyQ Video get-started endpoint for a camera
     */
    @PUT("api/{apiVersion}/accounts/{accountId}/cameras/{cameraSerialNumber}/subscriptions/myqvideo/getstarted")
    Call<ResponseBody> putCameraMyQVideoGetStarted(@Path("apiVersion") String apiVersion,
                                            @Path("accountId") String accountId,
                                            @Path("cameraSerialNumber") String cameraSerialNumber);
}
