package com.veldetro.network.framework.network.retrofit.v6.subscription;

import com.veldetro.network.framework.model.v6.subscription.FeedbackRequest;
import com.veldetro.network.framework.model.v6.subscription.UpdateFeedbackDisplayedDateTimeV6RequestDto;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Path;
import retrofit2.http.f;
import retrofit2.http.o;
import retrofit2.http.p;

public interface SubscriptionFeedbackApi {

    /**
     * METHOD OVERVIEW
     * <p>
     * Submit a feedback request
     */
    @o("api/{apiVersion}/accounts/{accountId}/subscriptions/feedback")
    Call<ResponseBody> submitFeedback(@Path("apiVersion") String apiVersion,
                               @Path("accountId") String accountId,
                               @Body FeedbackRequest feedback);

    /**
     * METHOD OVERVIEW
     * <p>
     * Get the feedback status
     */
    @f("api/{apiVersion}/accounts/{accountId}/subscriptions/feedbackStatus")
    Call<ResponseBody> getFeedbackStatus(@Path("apiVersion") String apiVersion,
                                  @Path("accountId") String accountId);

    /**
     * METHOD OVERVIEW
     * Update the feedback status
     */
    @p("api/{apiVersion}/accounts/{accountId}/subscriptions/feedbackStatus")
    Call<ResponseBody> putFeedbackStatus(@Path("apiVersion") String apiVersion,
                                  @Path("accountId") String accountId,
                                  @Body UpdateFeedbackDisplayedDateTimeV6RequestDto displayedDateTime);
}
