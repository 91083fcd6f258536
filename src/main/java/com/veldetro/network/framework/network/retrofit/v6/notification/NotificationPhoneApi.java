/*
 * Declares Retrofit calls that update or delete a notification phone entry by phoneId, with the
 * update sending CreatePhoneNotificationMetadataV6Dto as its body.
 */
package com.veldetro.network.framework.network.retrofit.v6.notification;

import com.veldetro.network.framework.model.v6.notification.CreatePhoneNotificationMetadataV6Dto;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface NotificationPhoneApi {
    /**
     * The leading slash resolves the path from the host root. encoded = true inserts apiVersion
     * and phoneId as given, so a space or slash in them is not escaped.
     */
    @PUT("/api/{apiVersion}/notifications/phones/{phoneId}")
    Call<ResponseBody> updateNotificationPhone(@Path(value = "apiVersion", encoded = true) String apiVersion,
                                  @Path(value = "phoneId", encoded = true) String phoneId,
                                  @Body CreatePhoneNotificationMetadataV6Dto phoneNotificationMetadata);

    @DELETE("/api/{apiVersion}/notifications/phones/{phoneId}")
    Call<ResponseBody> deleteNotificationPhone(@Path(value = "apiVersion", encoded = true) String apiVersion,
                                  @Path(value = "phoneId", encoded = true) String phoneId);
}
