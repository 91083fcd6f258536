/*
 * Remote alert operations on DeviceInfo2 records, each reporting through a Kotlin callback with an
 * ApiResult typed by ApiError; fetchAlerts yields the list and every other call yields a Boolean.
 */
package myq.sdk.internal.api.alert;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import myq.sdk.data.model.DeviceInfo2;
import myq.sdk.external.api.model.ApiError;
import myq.sdk.internal.api.ApiResult;

public interface AlertApi {
    void fetchAlerts(Function1<? super ApiResult<ApiError, List<DeviceInfo2>>, Unit> callback);
    void acknowledgeAlerts(List<DeviceInfo2> alerts, Function1<? super ApiResult<ApiError, Boolean>, Unit> callback);
    /**
     * Alerts are named by string id here and in dismissAlertById, and are passed as DeviceInfo2
     * objects in the other calls.
     */
    void deleteAlertsByIds(List<String> alertIds, Function1<? super ApiResult<ApiError, Boolean>, Unit> callback);
    void dismissAlert(DeviceInfo2 alert, Function1<? super ApiResult<ApiError, Boolean>, Unit> callback);

    void dismissAlertById(String alertId, Function1<? super ApiResult<ApiError, Boolean>, Unit> callback);
    void snoozeAlerts(List<DeviceInfo2> alerts, Function1<? super ApiResult<ApiError, Boolean>, Unit> callback);
    void markAlertRead(DeviceInfo2 alert, Function1<? super ApiResult<ApiError, Boolean>, Unit> callback);
}
