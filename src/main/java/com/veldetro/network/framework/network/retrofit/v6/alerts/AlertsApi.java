package com.veldetro.network.framework.network.retrofit.v6.alerts;

import com.veldetro.network.framework.model.v6.alert.AlertIdListV6Dto;
import com.veldetro.network.framework.model.v6.alert.AlertListV6Dto;
import com.veldetro.network.framework.model.v6.alert.AlertV6Dto;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * Every path here starts with "/", so it resolves from the host root and not after any path in the
 * base URL. The javadoc routes mostly omit that slash. Every path value, including accountId and
 * alertId, is marked encoded = true. linked/alerts takes an AlertListV6Dto for create and update
 * but an AlertIdListV6Dto for delete. That delete is declared with an explicit method = "DELETE"
 * and hasBody = true because it must carry a body. deleteAlert names a single alert by path and
 * sends no body. getAlerts and createAlert share one path and differ only in method and body.
 * updateAlert replaces one alert by id, while updateLinkedAlerts sends the whole linked list at
 * once.
 */
public interface AlertsApi {

    /**
     * Route Uri: /api/{apiVersion}/accounts/{accountId}/alerts/{alertId}
     * @param apiVersion    Kotlin Data Type: String
     * @param accountId     Kotlin Data Type: String
     * @param alertId       Kotlin Data Type: String
     * @return              Kotlin Data Type: ResponseBody
     */
    @DELETE("/api/{apiVersion}/accounts/{accountId}/alerts/{alertId}")
    Call<ResponseBody> deleteAlert(
            @Path(value = "apiVersion",encoded = true) String apiVersion,
            @Path(value = "accountId", encoded = true) String accountId,
            @Path(value = "alertId", encoded = true) String alertId
            );

    /**
     * Route Uri: /api/{apiVersion}/accounts/{accountId}/linked/alerts
     * @param apiVersion    Kotlin Data Type: String
     * @param accountId     Kotlin Data Type: String
     * @param alertListV6Dto Kotlin Data Type: AlertListV6Dto
     * @return               Kotlin Data Type: ResponseBody
     */
    @POST("/api/{apiVersion}/accounts/{accountId}/linked/alerts")
    Call<ResponseBody> createLinkedAlerts(
            @Path(value = "apiVersion",encoded = true) String apiVersion,
            @Path(value = "accountId",encoded = true) String accountId,
            @Body AlertListV6Dto alertListV6Dto
    );

    /**
     * Route Uri: api/{apiVersion}/accounts/{accountId}/linked/alerts
     * @param apiVersion    Kotlin Data Type: String
     * @param accountId     Kotlin Data Type: String
     * @return              Kotlin Data Type: ResponseBody
     */
    @HTTP(path = "/api/{apiVersion}/accounts/{accountId}/linked/alerts", method = "DELETE", hasBody = true)
    Call<ResponseBody> deleteLinkedAlerts(
            @Path(value =  "apiVersion",encoded = true) String apiVersion,
            @Path(value =  "accountId", encoded = true) String accountId,
            @Body AlertIdListV6Dto alertIdListV6Dto
    );

    /**
     * Route Uri: api/{apiVersion}/accounts/{accountId}/alerts
     * @param apiVersion    Kotlin Data Type: String
     * @param accountId     Kotlin Data Type: String
     * @return              Kotlin Data Type: ResponseBody
     */
    @GET("/api/{apiVersion}/accounts/{accountId}/alerts")
    Call<ResponseBody> getAlerts(
            @Path(value = "apiVersion",encoded = true) String apiVersion,
            @Path(value = "accountId",encoded = true) String accountId
            );

    /**
     * Route Uri: api/{apiVersion}/accounts/{accountId}/alerts
     * @param apiVersion    Kotlin Data Type: String
     * @param accountId     Kotlin Data Type: String
     * @return              Kotlin Data Type: ResponseBody
     */
    @POST("/api/{apiVersion}/accounts/{accountId}/alerts")
    Call<ResponseBody> createAlert(
            @Path(value =  "apiVersion",encoded = true) String apiVersion,
            @Path(value =  "accountId", encoded = true) String accountId,
            @Body AlertV6Dto alertV6Dto
            );

    /**
     * Route Uri: api/{apiVersion}/accounts/{accountId}/linked/alerts
     * @param apiVersion     Kotlin Data Type: String
     * @param accountId      Kotlin Data Type: String
     * @param alertListV6Dto Kotlin Data Type: AlertListV6Dto
     * @return               Kotlin Data Type: ResponseBody
     */
    @PUT("/api/{apiVersion}/accounts/{accountId}/linked/alerts")
    Call<ResponseBody> updateLinkedAlerts(
            @Path(value = "apiVersion",encoded = true) String apiVersion,
            @Path(value = "accountId",encoded = true) String accountId,
            @Body AlertListV6Dto alertListV6Dto
    );

    /**
     * Route Uri: api/{apiVersion}/accounts/{accountId}/alerts/{alertId}
     * @param apiVersion    Kotlin Data Type: String
     * @param accountId     Kotlin Data Type: String
     * @param alertId       Kotlin Data Type: String
     * @return              Kotlin Data Type: ResponseBody
     */
    @PUT("/api/{apiVersion}/accounts/{accountId}/alerts/{alertId}")
    Call<ResponseBody> updateAlert(
            @Path(value = "apiVersion",encoded = true) String apiVersion,
            @Path(value = "accountId", encoded = true) String accountId,
            @Path(value = "alertId", encoded = true) String alertId,
            @Body AlertV6Dto alertV6Dto
    );
}
