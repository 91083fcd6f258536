package com.veldetro.network.framework.network.retrofit.v6.alerts;

import com.veldetro.network.framework.model.v6.alert.AlertIdListV6Dto;
import com.veldetro.network.framework.model.v6.alert.AlertListV6Dto;
import com.veldetro.network.framework.model.v6.alert.AlertV6Dto;

import okhttp3.f0;

import retrofit2.http.a;
import retrofit2.http.b;
import retrofit2.http.f;
import retrofit2.http.h;
import retrofit2.http.o;
import retrofit2.http.p;
import retrofit2.http.s;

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
    @b("/api/{apiVersion}/accounts/{accountId}/alerts/{alertId}")
    retrofit2.b<f0> deleteAlert(
            @s(value = "apiVersion",encoded = true) String apiVersion,
            @s(value = "accountId", encoded = true) String accountId,
            @s(value = "alertId", encoded = true) String alertId
            );

    /**
     * Route Uri: /api/{apiVersion}/accounts/{accountId}/linked/alerts
     * @param apiVersion    Kotlin Data Type: String
     * @param accountId     Kotlin Data Type: String
     * @param alertListV6Dto Kotlin Data Type: AlertListV6Dto
     * @return               Kotlin Data Type: ResponseBody
     */
    @o("/api/{apiVersion}/accounts/{accountId}/linked/alerts")
    retrofit2.b<f0> createLinkedAlerts(
            @s(value = "apiVersion",encoded = true) String apiVersion,
            @s(value = "accountId",encoded = true) String accountId,
            @a AlertListV6Dto alertListV6Dto
    );

    /**
     * Route Uri: api/{apiVersion}/accounts/{accountId}/linked/alerts
     * @param apiVersion    Kotlin Data Type: String
     * @param accountId     Kotlin Data Type: String
     * @return              Kotlin Data Type: ResponseBody
     */
    @h(path = "/api/{apiVersion}/accounts/{accountId}/linked/alerts", method = "DELETE", hasBody = true)
    retrofit2.b<f0> deleteLinkedAlerts(
            @s(value =  "apiVersion",encoded = true) String apiVersion,
            @s(value =  "accountId", encoded = true) String accountId,
            @a AlertIdListV6Dto alertIdListV6Dto
    );

    /**
     * Route Uri: api/{apiVersion}/accounts/{accountId}/alerts
     * @param apiVersion    Kotlin Data Type: String
     * @param accountId     Kotlin Data Type: String
     * @return              Kotlin Data Type: ResponseBody
     */
    @f("/api/{apiVersion}/accounts/{accountId}/alerts")
    retrofit2.b<f0> getAlerts(
            @s(value = "apiVersion",encoded = true) String apiVersion,
            @s(value = "accountId",encoded = true) String accountId
            );

    /**
     * Route Uri: api/{apiVersion}/accounts/{accountId}/alerts
     * @param apiVersion    Kotlin Data Type: String
     * @param accountId     Kotlin Data Type: String
     * @return              Kotlin Data Type: ResponseBody
     */
    @o("/api/{apiVersion}/accounts/{accountId}/alerts")
    retrofit2.b<f0> createAlert(
            @s(value =  "apiVersion",encoded = true) String apiVersion,
            @s(value =  "accountId", encoded = true) String accountId,
            @a AlertV6Dto alertV6Dto
            );

    /**
     * Route Uri: api/{apiVersion}/accounts/{accountId}/linked/alerts
     * @param apiVersion     Kotlin Data Type: String
     * @param accountId      Kotlin Data Type: String
     * @param alertListV6Dto Kotlin Data Type: AlertListV6Dto
     * @return               Kotlin Data Type: ResponseBody
     */
    @p("/api/{apiVersion}/accounts/{accountId}/linked/alerts")
    retrofit2.b<f0> updateLinkedAlerts(
            @s(value = "apiVersion",encoded = true) String apiVersion,
            @s(value = "accountId",encoded = true) String accountId,
            @a AlertListV6Dto alertListV6Dto
    );

    /**
     * Route Uri: api/{apiVersion}/accounts/{accountId}/alerts/{alertId}
     * @param apiVersion    Kotlin Data Type: String
     * @param accountId     Kotlin Data Type: String
     * @param alertId       Kotlin Data Type: String
     * @return              Kotlin Data Type: ResponseBody
     */
    @p("/api/{apiVersion}/accounts/{accountId}/alerts/{alertId}")
    retrofit2.b<f0> updateAlert(
            @s(value = "apiVersion",encoded = true) String apiVersion,
            @s(value = "accountId", encoded = true) String accountId,
            @s(value = "alertId", encoded = true) String alertId,
            @a AlertV6Dto alertV6Dto
    );
}
