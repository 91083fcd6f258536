/*
 * Retrofit calls for vkp devices under an account: register one by posting a
 * RegisterVkpV6RequestDto to the collection, rename or delete one by serial number, and record a
 * paired offline gdo with a PairedOfflineGdoRequest. Retrofit percent-encodes the path values, and
 * a null one throws when the request is built.
 */
package com.veldetro.network.framework.network.retrofit.v6.devices;

import com.veldetro.network.framework.model.v6.devices.PairedOfflineGdoRequest;
import com.veldetro.network.framework.model.v6.devices.RegisterVkpV6RequestDto;
import com.veldetro.network.framework.model.vgdoservice.body.UpdateNameBody;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface VkpApi {
    @DELETE("api/{apiVersion}/accounts/{accountId}/vkp/{serialNumber}")
    Call<ResponseBody> deleteVkp(@Path("apiVersion") String apiVersion, @Path("accountId") String accountId, @Path("serialNumber") String serialNumber);

    /**
     * updateVkp and deleteVkp share one URL and differ only in HTTP method; the rename uses the
     * same UpdateNameBody as the lamp and door opener calls.
     */
    @PUT("api/{apiVersion}/accounts/{accountId}/vkp/{serialNumber}")
    Call<ResponseBody> updateVkp(@Path("apiVersion") String apiVersion, @Path("accountId") String accountId, @Path("serialNumber") String serialNumber, @Body UpdateNameBody body);

    @POST("api/{apiVersion}/accounts/{accountId}/vkp")
    Call<ResponseBody> createVkp(@Path("apiVersion") String apiVersion, @Path("accountId") String accountId, @Body RegisterVkpV6RequestDto body);

    @PUT("api/{apiVersion}/accounts/{accountId}/vkp/{serialNumber}/PairedOfflineGdo")
    Call<ResponseBody> pairOfflineGdo(@Path("apiVersion") String apiVersion, @Path("accountId") String accountId, @Path("serialNumber") String serialNumber, @Body PairedOfflineGdoRequest body);
}
