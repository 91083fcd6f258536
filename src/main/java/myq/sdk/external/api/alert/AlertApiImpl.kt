/*
 * Adapts the device-list interface to alert operations. Each of the seven overrides passes its
 * arguments unchanged to one AlertApi call and hands that call's result, together with the
 * caller's Consumer, to deliverResult. The only state is the injected interactor, which defaults
 * to a new AlertService. The device-list method names do not match the alert operations they
 * trigger, so check each mapping below before changing one.
 */
package myq.sdk.external.api.alert

import androidx.core.util.Consumer
import myq.sdk.data.model.DeviceInfo2
import myq.sdk.external.api.DeviceListApi
import myq.sdk.external.api.model.ApiError
import myq.sdk.external.api.model.ApiResult
import myq.sdk.internal.api.alert.AlertApi
import myq.sdk.internal.api.alert.AlertService
import myq.sdk.internal.api.utils.deliverResult

/**
 * Implementation of [DeviceListApi] that forwards each call to the alert interactor
 * and delivers its result to the given callback.
 */
class AlertApiImpl(
    private val alertInteractor: AlertApi = AlertService()
) : DeviceListApi {

    /**
     * Dismisses the single alert whose id is alertId.
     */
    override fun deleteDevice(
        alertId: String,
        callback: Consumer<ApiResult<ApiError, Boolean>>
    ) {
        alertInteractor.dismissAlertById(alertId) { apiResult ->
            apiResult.deliverResult(callback)
        }
    }

    /**
     * Dismisses the given alert object rather than looking it up by id.
     */
    override fun updateDevice(
        alert: DeviceInfo2,
        callback: Consumer<ApiResult<ApiError, Boolean>>
    ) {
        alertInteractor.dismissAlert(alert) { apiResult ->
            apiResult.deliverResult(callback)
        }
    }

    /**
     * Fetches all alerts as a list of DeviceInfo2.
     */
    override fun fetchAllDevices(
        callback: Consumer<ApiResult<ApiError, List<DeviceInfo2>>>
    ) {
        alertInteractor.fetchAlerts { apiResult ->
            apiResult.deliverResult(callback)
        }
    }

    /**
     * Snoozes every alert in the list.
     */
    override fun updateDevices(
        alerts: List<DeviceInfo2>,
        callback: Consumer<ApiResult<ApiError, Boolean>>
    ) {
        alertInteractor.snoozeAlerts(alerts) { apiResult ->
            apiResult.deliverResult(callback)
        }
    }

    /**
     * Deletes the alerts with the given ids.
     */
    override fun removeDevices(
        alertIds: List<String>,
        callback: Consumer<ApiResult<ApiError, Boolean>>
    ) {
        alertInteractor.deleteAlertsByIds(alertIds) { apiResult ->
            apiResult.deliverResult(callback)
        }
    }

    /**
     * Marks the single alert as read.
     */
    override fun saveDevice(
        alert: DeviceInfo2,
        callback: Consumer<ApiResult<ApiError, Boolean>>
    ) {
        alertInteractor.markAlertRead(alert) { apiResult ->
            apiResult.deliverResult(callback)
        }
    }

    /**
     * Acknowledges every alert in the list.
     */
    override fun saveDevices(
        alerts: List<DeviceInfo2>,
        callback: Consumer<ApiResult<ApiError, Boolean>>
    ) {
        alertInteractor.acknowledgeAlerts(alerts) { apiResult ->
            apiResult.deliverResult(callback)
        }
    }
}
