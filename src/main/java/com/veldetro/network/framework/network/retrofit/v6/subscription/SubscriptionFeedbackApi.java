/*
 * Retrofit interface for subscription feedback on an account: posting a FeedbackRequest, reading
 * the feedback status and writing back when feedback was displayed. All three share the
 * api/{apiVersion}/accounts/{accountId}/subscriptions prefix and return raw ResponseBody calls
 * that do nothing until executed or enqueued.
 */
package com.veldetro.network.framework.network.retrofit.v6.subscription;

import com.veldetro.network.framework.model.v6.subscription.FeedbackRequest;
import com.veldetro.network.framework.model.v6.subscription.UpdateFeedbackDisplayedDateTimeV6RequestDto;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Path;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;

/**
 * The status GET and PUT use the same feedbackStatus path and differ only by HTTP method and the
 * PUT's UpdateFeedbackDisplayedDateTimeV6RequestDto body.
 */
public interface SubscriptionFeedbackApi {

    /**
     * METHOD OVERVIEW
     * <p>
     * Submit a feedback request
     */
    @POST("api/{apiVersion}/accounts/{accountId}/subscriptions/feedback")
    Call<ResponseBody> submitFeedback(@Path("apiVersion") String apiVersion,
                               @Path("accountId") String accountId,
                               @Body FeedbackRequest feedback);

    /**
     * METHOD OVERVIEW
     * <p>
     * Get the feedback status
     */
    @GET("api/{apiVersion}/accounts/{accountId}/subscriptions/feedbackStatus")
    Call<ResponseBody> getFeedbackStatus(@Path("apiVersion") String apiVersion,
                                  @Path("accountId") String accountId);

    /**
     * METHOD OVERVIEW
     * Update the feedback status
     */
    @PUT("api/{apiVersion}/accounts/{accountId}/subscriptions/feedbackStatus")
    Call<ResponseBody> putFeedbackStatus(@Path("apiVersion") String apiVersion,
                                  @Path("accountId") String accountId,
                                  @Body UpdateFeedbackDisplayedDateTimeV6RequestDto displayedDateTime);
}
