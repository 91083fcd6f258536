/*
 * Retrofit interface for device and event endpoints under cxs/api, plus one partner URL lookup.
 * Each call returns the raw ResponseBody, so callers parse the reply themselves. Most methods take
 * a header map whose entries Retrofit adds to that request. Paths have no leading slash, so they
 * resolve under the base URL's path. Path values marked encoded=true are inserted as given, so
 * callers must percent-encode any reserved characters in deviceId.
 */
package com.veldetro.network.framework.network.retrofit;

import com.veldetro.network.framework.model.tendservices.TendSettings;
import com.veldetro.network.framework.model.tendservices.TendSettingsGDO;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface CxsService {

    @GET("cxs/api/devices/{deviceId}/hw/firmwareInfo")
    Call<ResponseBody> getFirmwareInfo(@Path(value = "deviceId", encoded = true) String deviceId, @HeaderMap Map<String, String> customHeaders);

    @GET("cxs/api/devices/{deviceId}")
    Call<ResponseBody> getDevice(@Path(value = "deviceId", encoded = true) String deviceId, @HeaderMap Map<String, String> customHeaders);

    /**
     * Unlike the cxs calls, this takes no header map and lives outside cxs/api. Retrofit encodes
     * partnerId and omits it when null.
     */
    @GET("app/c/url.json")
    Call<ResponseBody> getPartnerUrl(@Query("partnerId") String partnerId);

    /**
     * All six query values are encoded=true and sent verbatim. Timestamps holding '+' or spaces
     * must therefore arrive already encoded. Retrofit drops any parameter whose value is null.
     */
    @GET("cxs/api/events")
    Call<ResponseBody> getEvents(@Query(value = "startDttm", encoded = true) String startDttm, @Query(value = "endDttm", encoded = true) String endDttm, @Query(value = "tag", encoded = true) String tag, @Query(value = "v", encoded = true) String v, @Query(value = "hideUnplayable", encoded = true) String hideUnplayable, @Query(value = "includeHidden", encoded = true) String includeHidden, @HeaderMap Map<String, String> customHeaders);

    @GET("cxs/api/devices")
    Call<ResponseBody> getDevices(@HeaderMap Map<String, String> customHeaders);

    /**
     * Shares its path and method with replaceDeviceSettings and differs only in the body type
     * handed to the converter.
     */
    @PUT("cxs/api/devices/{deviceId}/settings")
    Call<ResponseBody> updateDeviceSettings(@Path(value = "deviceId", encoded = true) String deviceId, @Body TendSettingsGDO tendSettingsGDO, @HeaderMap Map<String, String> customHeaders);

    @DELETE("cxs/api/devices/{deviceId}")
    Call<ResponseBody> deleteDevice(@Path(value = "deviceId", encoded = true) String deviceId, @HeaderMap Map<String, String> customHeaders);

    /**
     * Same PUT as updateDeviceSettings, with a TendSettings body instead of TendSettingsGDO.
     */
    @PUT("cxs/api/devices/{deviceId}/settings")
    Call<ResponseBody> replaceDeviceSettings(@Path(value = "deviceId", encoded = true) String deviceId, @Body TendSettings tendSettings, @HeaderMap Map<String, String> customHeaders);

    /**
     * A POST with no body parameter, so the device id and headers alone select the upgrade.
     */
    @POST("cxs/api/devices/{deviceId}/hw/do/startFirmwareUpgrade")
    Call<ResponseBody> startFirmwareUpgrade(@Path(value = "deviceId", encoded = true) String deviceId, @HeaderMap Map<String, String> customHeaders);
}
