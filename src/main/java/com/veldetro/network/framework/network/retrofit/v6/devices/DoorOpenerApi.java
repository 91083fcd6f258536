/*
 * Retrofit calls that act on one door opener in an account by serial number: delete it, rename it
 * with an UpdateNameBody, open or close it, or switch it into all-learn mode. Open, close and
 * learn-mode are PUTs without a body, so Retrofit sends an empty one.
 */
package com.veldetro.network.framework.network.retrofit.v6.devices;

import com.veldetro.network.framework.model.vgdoservice.body.UpdateNameBody;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface DoorOpenerApi {
    @DELETE("api/{apiVersion}/accounts/{accountId}/door_openers/{serialNumber}")
    Call<ResponseBody> deleteDoorOpener(@Path("apiVersion") String apiVersion, @Path("accountId") String accountId, @Path("serialNumber") String serialNumber);

    /**
     * The placeholder is named vgdo_serialNumber but is bound from the serialNumber argument,
     * giving the same path shape as the delete call.
     */
    @PUT("api/{apiVersion}/accounts/{accountId}/door_openers/{vgdo_serialNumber}")
    Call<ResponseBody> updateDoorOpener(@Path("apiVersion") String apiVersion, @Path("accountId") String accountId, @Path("vgdo_serialNumber") String serialNumber, @Body UpdateNameBody body);

    @PUT("api/{apiVersion}/accounts/{accountId}/door_openers/{serialNumber}/open")
    Call<ResponseBody> openDoorOpener(@Path("apiVersion") String apiVersion, @Path("accountId") String accountId, @Path("serialNumber") String serialNumber);

    @PUT("api/{apiVersion}/accounts/{accountId}/door_openers/{serialNumber}/close")
    Call<ResponseBody> closeDoorOpener(@Path("apiVersion") String apiVersion, @Path("accountId") String accountId, @Path("serialNumber") String serialNumber);

    /**
     * Here accountId and serialNumber are marked encoded, so Retrofit inserts them unescaped and
     * the caller must pass URL-safe text; the leading slash also resolves the path from the host
     * root.
     */
    @PUT("/api/{apiVersion}/accounts/{accountId}/door_openers/{serialNumber}/enter_all_learn_mode")
    Call<ResponseBody> enterAllLearnMode(@Path("apiVersion") String apiVersion, @Path(value = "accountId", encoded = true) String accountId, @Path(value = "serialNumber", encoded = true) String serialNumber);

}
