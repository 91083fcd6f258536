/*
 * Declares the V6 alert operations as a callback interface: every method takes an ApiVersion and
 * hands its outcome to a RequestCallback, typed to an alert list for create, update and get, and
 * to Void for the rest.
 */
package com.veldetro.network.framework.service.api.v6.alerts;

import com.veldetro.network.ApiVersion;
import com.veldetro.network.framework.RequestCallback;
import com.veldetro.network.framework.model.v6.alert.AlertIdListV6Dto;
import com.veldetro.network.framework.model.v6.alert.AlertListV6Dto;
import com.veldetro.network.framework.model.v6.alert.AlertV6Dto;

public interface AlertsApi {
    void createAlert(ApiVersion apiVersion, String deviceId, AlertListV6Dto alertListV6Dto, RequestCallback<AlertListV6Dto> requestCallback);

    void updateAlert(ApiVersion apiVersion, String deviceId, AlertListV6Dto alertListV6Dto, RequestCallback<AlertListV6Dto> requestCallback);

    /**
     * Unlike create and update, this lookup is keyed only by alertId, with no deviceId.
     */
    void getAlert(ApiVersion apiVersion, String alertId, RequestCallback<AlertListV6Dto> requestCallback);

    void clearAlert(ApiVersion apiVersion, String deviceId, String alertId, RequestCallback<Void> requestCallback);

    void notifyAlert(ApiVersion apiVersion, String deviceId, AlertV6Dto alertV6Dto, RequestCallback<Void> requestCallback);

    /**
     * Takes both an alertId and a full AlertV6Dto alongside the deviceId.
     */
    void subscribeAlert(ApiVersion apiVersion, String deviceId, String alertId, AlertV6Dto alertV6Dto, RequestCallback<Void> requestCallback);

    void setAlertSettings(ApiVersion apiVersion, String deviceId, AlertIdListV6Dto alertIdListV6Dto, RequestCallback<Void> requestCallback);
}
