/*
 * Create, read, update and delete calls for an account's scenes at a caller-chosen API version.
 * The scene id travels in a path segment named scheduleId. Paths start with "/", so they resolve
 * from the host root. Payloads are raw RequestBody values.
 */
package com.veldetro.network.framework.network.retrofit;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface SceneService {

    @GET("/api/{apiVersion}/accounts/{accountId}/scenes")
    Call<ResponseBody> getScenes(@Path(value = "apiVersion", encoded = true) String apiVersion, @Path(value = "accountId", encoded = true) String accountId);

    /**
     * Update and delete share this path and differ only by method; update also sends the caller's
     * raw body.
     */
    @PUT("/api/{apiVersion}/accounts/{accountId}/scenes/{scheduleId}")
    Call<ResponseBody> updateScene(@Path(value = "apiVersion", encoded = true) String apiVersion, @Path(value = "accountId", encoded = true) String accountId, @Path(value = "scheduleId", encoded = true) String scheduleId, @Body RequestBody payload);

    @DELETE("/api/{apiVersion}/accounts/{accountId}/scenes/{scheduleId}")
    Call<ResponseBody> deleteScene(@Path(value = "apiVersion", encoded = true) String apiVersion, @Path(value = "accountId", encoded = true) String accountId, @Path(value = "scheduleId", encoded = true) String scheduleId);

    @POST("/api/{apiVersion}/accounts/{accountId}/scenes")
    Call<ResponseBody> createScene(@Path(value = "apiVersion", encoded = true) String apiVersion, @Path(value = "accountId", encoded = true) String accountId, @Body RequestBody payload);
}
