/*
 * Retrofit calls for cameras under an account: removing or adding a camera's gdo associations,
 * syncing the account's device list, and reading or setting a camera's location. Each method only
 * builds a Call; the caller executes or enqueues it, then reads and closes the raw ResponseBody.
 */
package com.veldetro.network.framework.network.retrofit.v6.devices;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface CameraApi {
    @DELETE("api/{apiVersion}/accounts/{accountId}/cameras/{cameraSerialNumber}/gdoAssociations")
    Call<ResponseBody> deleteGdoAssociations(@Path("apiVersion") String apiVersion, @Path("accountId") String accountId, @Path("cameraSerialNumber") String cameraSerialNumber);

    /**
     * This call and the two location calls below start with a slash, so Retrofit resolves them
     * from the host root and drops any path part of the base URL; the two association calls are
     * resolved relative to it.
     */
    @POST("/api/{apiVersion}/accounts/{accountId}/cameras/SyncDeviceList")
    Call<ResponseBody> syncDeviceList(@Path("apiVersion") String apiVersion, @Path("accountId") String accountId);

    @GET("/api/{apiVersion}/accounts/{accountId}/cameras/{serialNumber}/location")
    Call<ResponseBody> getCameraLocation(@Path("apiVersion") String apiVersion,
                                    @Path("accountId") String accountId,
                                    @Path("serialNumber") String serialNumber);
    /**
     * The location travels as a URL path segment, so Retrofit percent-encodes it, and a null value
     * throws IllegalArgumentException when the request is built.
     */
    @PUT("/api/{apiVersion}/accounts/{accountId}/cameras/{serialNumber}/location/{cameraLocation}")
    Call<ResponseBody> updateCameraLocation(@Path("apiVersion") String apiVersion,
                                       @Path("accountId") String accountId,
                                       @Path("serialNumber") String serialNumber,
                                       @Path("cameraLocation") String cameraLocation);
    @POST("api/{apiVersion}/accounts/{accountId}/cameras/{cameraSerialNumber}/gdo/{gdoSerialNumber}/gdoAssociations")
    Call<ResponseBody> postGdoAssociation(@Path("apiVersion") String apiVersion, @Path("accountId") String accountId, @Path("cameraSerialNumber") String cameraSerialNumber,
                                     @Path("gdoSerialNumber") String garageDoorSerialNumber);
}
