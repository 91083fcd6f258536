/*
 * Declares Retrofit calls for PINs on a device within an account: list, fetch one, create, update
 * and delete. PIN ids are ints, which Retrofit writes as decimal text in the path. The first four
 * methods insert accountId, serialNumber and myQPinId unencoded, while apiVersion and every
 * deletePin value are percent-encoded.
 */
package com.veldetro.network.framework.network.retrofit.v6.pin;

import com.veldetro.network.framework.model.v6.pin.CreatePinV6Dto;
import com.veldetro.network.framework.model.v6.pin.UpdatePinV6Dto;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface PinApi {
    @GET("api/{apiVersion}/accounts/{accountId}/devices/{serialNumber}/pins")
    Call<ResponseBody> getPins(@Path("apiVersion") String apiVersion, @Path(value = "accountId", encoded = true) String accountId,
                  @Path(value = "serialNumber", encoded = true) String serialNumber);

    /**
     * For example, myQPinId 7 yields a path ending in /pins/7; a negative id becomes text such as
     * -7.
     */
    @GET("api/{apiVersion}/accounts/{accountId}/devices/{serialNumber}/pins/{myQPinId}")
    Call<ResponseBody> getPin(@Path("apiVersion") String apiVersion, @Path(value = "accountId", encoded = true) String accountId,
                 @Path(value = "serialNumber", encoded = true) String serialNumber,
                 @Path(value = "myQPinId", encoded = true) int myQPinId);

    @POST("api/{apiVersion}/accounts/{accountId}/devices/{serialNumber}/pins")
    Call<ResponseBody> createPin(@Path("apiVersion") String apiVersion, @Path(value = "accountId", encoded = true) String accountId, @Path(value = "serialNumber", encoded = true) String serialNumber,
                    @Body CreatePinV6Dto createPin);

    /**
     * With the leading slash, this path resolves from the host root, as deletePin's does, while
     * getPins, getPin and createPin resolve under the base URL's path.
     */
    @PUT("/api/{apiVersion}/accounts/{accountId}/devices/{serialNumber}/pins/{myQPinId}")
    Call<ResponseBody> updatePin(@Path("apiVersion") String apiVersion, @Path(value = "accountId", encoded = true) String accountId, @Path(value = "serialNumber", encoded = true) String serialNumber,
                    @Path(value = "myQPinId", encoded = true) int myQPinId, @Body UpdatePinV6Dto updatePin);

    @HTTP(method = "DELETE", path = "/api/{apiVersion}/accounts/{accountId}/devices/{serialNumber}/pins/{myQPinId}")
    Call<ResponseBody> deletePin(@Path("apiVersion") String apiVersion, @Path("accountId") String accountId, @Path("serialNumber") String serialNumber,
                    @Path("myQPinId") int myQPinId);
}
