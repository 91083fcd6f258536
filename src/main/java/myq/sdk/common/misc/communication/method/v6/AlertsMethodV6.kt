/*
 * Implements SharedDeviceApi by turning each call into one AlertsApi request that always carries
 * ApiVersion.v6_0 and the current account's id, with DeviceInfo2 models converted to network DTOs
 * by the AlertMapper. Each request gets its own nested RequestCallback, which turns the network
 * outcome into a MethodResult for the caller's optional callback. Write operations report only an
 * outcome. That outcome is Empty.EMPTY for a successful response, or Rejected wrapping an
 * ApiResult for a failed response or a thrown error. Only getSharedDevices returns data, mapping
 * the response back into DeviceInfo2 objects. Beyond the injected service and mapper, no state is
 * kept between calls.
 */
package myq.sdk.common.misc.communication.method.v6

import com.veldetro.network.ApiVersion
import com.veldetro.network.framework.network.GenericNetworkResponse
import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.model.v6.alert.AlertIdListV6Dto
import com.veldetro.network.framework.model.v6.alert.AlertListV6Dto
import com.veldetro.network.framework.service.api.v6.alerts.AlertsApi
import myq.sdk.common.misc.communication.method.v6.api.SharedDeviceApi
import myq.sdk.data.model.Account
import myq.sdk.data.model.DeviceInfo2
import myq.sdk.data.model.communication.Communication.ApiResult
import myq.sdk.data.model.communication.method.base.MethodResult
import myq.sdk.data.model.mapper.from_network.v6.AlertMapper

internal class AlertsMethodV6 @JvmOverloads constructor(
        private val alertsRemoteService: AlertsApi,
        private val alertV6DtoMapper: AlertMapper = AlertMapper()
) : SharedDeviceApi {

    /**
     * Sends the whole list as a single updateAlert body built by toNetworkAlertsResponse, so one
     * response decides the outcome for every item. The returned AlertListV6Dto is not read.
     */
    override fun shareDevices(alerts: List<DeviceInfo2>, currentAccount: Account, callback: ((MethodResult.Unsuccessful) -> Unit)?) {
        alertsRemoteService.updateAlert(ApiVersion.v6_0, currentAccount.id, alertV6DtoMapper.toNetworkAlertsResponse(alerts), AlertUpdateCallback(callback))
    }

    override fun shareDevice(alert: DeviceInfo2, currentAccount: Account, callback: ((MethodResult.Unsuccessful) -> Unit)?) {
        // alert.deviceId is passed as a separate argument next to the mapped body, so both come
        // from the same DeviceInfo2.
        alertsRemoteService.subscribeAlert(ApiVersion.v6_0, currentAccount.id, alert.deviceId, alertV6DtoMapper.toNetworkAlert(alert), AlertSaveCallback(callback))
    }

    override fun revokeDevices(alertIds: List<String>, currentAccount: Account, callback: ((MethodResult.Unsuccessful) -> Unit)?) {
        // The raw id strings are wrapped in AlertIdListV6Dto without going through the mapper. An
        // empty list is still sent as a request.
        alertsRemoteService.setAlertSettings(ApiVersion.v6_0, currentAccount.id, AlertIdListV6Dto(alertIds), AlertIdsCallback(callback))
    }

    override fun unshareDevices(alerts: List<DeviceInfo2>, currentAccount: Account, callback: ((MethodResult.Unsuccessful) -> Unit)?) {
        // Uses the same list mapping as shareDevices, but calls createAlert and handles the
        // response with AlertBatchCallback.
        alertsRemoteService.createAlert(ApiVersion.v6_0, currentAccount.id, alertV6DtoMapper.toNetworkAlertsResponse(alerts), AlertBatchCallback(callback))
    }

    override fun revokeDevice(alertId: String, currentAccount: Account, callback: ((MethodResult.Unsuccessful) -> Unit)?) {
        // Only the id string is sent, so no mapping is involved.
        alertsRemoteService.clearAlert(ApiVersion.v6_0, currentAccount.id, alertId, AlertDeleteCallback(callback))
    }

    override fun getSharedDevices(currentAccount: Account, callback: ((MethodResult.Result<List<DeviceInfo2>>) -> Unit)?) {
        // The mapper is handed to the callback because the conversion to DeviceInfo2 can only
        // happen once the response arrives.
        alertsRemoteService.getAlert(ApiVersion.v6_0, currentAccount.id, AlertsFetchCallback(callback, alertV6DtoMapper))
    }

    override fun updateSharedDevice(alert: DeviceInfo2, currentAccount: Account, callback: ((MethodResult.Unsuccessful) -> Unit)?) {
        alertsRemoteService.notifyAlert(ApiVersion.v6_0, currentAccount.id, alertV6DtoMapper.toNetworkAlert(alert), AlertVoidCallback(callback))
    }

    /**
     * Handles notifyAlert, whose response has no body (Void), so only isSuccessful decides the
     * result. A non-successful response is wrapped whole in ApiResult so the caller can inspect
     * it.
     */
    class AlertVoidCallback(private val callback: ((MethodResult.Unsuccessful) -> Unit)?): RequestCallback<Void>() {
        override fun onError(throwable: Throwable) {
            callback?.invoke(MethodResult.Unsuccessful.Rejected(ApiResult(throwable)))
        }

        override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {
            when {
                networkResponse.isSuccessful -> callback?.invoke(MethodResult.Unsuccessful.Empty.EMPTY)

                else -> callback?.invoke(MethodResult.Unsuccessful.Rejected(ApiResult(networkResponse)))
            }
        }
    }

    /**
     * The AlertListV6Dto body is ignored, and only isSuccessful chooses between Empty.EMPTY and
     * Rejected.
     */
    class AlertUpdateCallback(private val callback: ((MethodResult.Unsuccessful) -> Unit)?): RequestCallback<AlertListV6Dto>() {
        override fun onError(throwable: Throwable) {
            callback?.invoke(MethodResult.Unsuccessful.Rejected(ApiResult(throwable)))
        }

        override fun onSuccess(networkResponse: GenericNetworkResponse<AlertListV6Dto>) {
            when {
                networkResponse.isSuccessful -> callback?.invoke(MethodResult.Unsuccessful.Empty.EMPTY)

                else -> callback?.invoke(MethodResult.Unsuccessful.Rejected(ApiResult(networkResponse)))
            }
        }
    }

    class AlertDeleteCallback(private val callback: ((MethodResult.Unsuccessful) -> Unit)?): RequestCallback<Void>() {
        override fun onError(throwable: Throwable) {
            callback?.invoke(MethodResult.Unsuccessful.Rejected(ApiResult(throwable)))
        }

        override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {
            when {
                networkResponse.isSuccessful -> callback?.invoke(MethodResult.Unsuccessful.Empty.EMPTY)

                else -> callback?.invoke(MethodResult.Unsuccessful.Rejected(ApiResult(networkResponse)))
            }
        }
    }

    class AlertIdsCallback(private val callback: ((MethodResult.Unsuccessful) -> Unit)?): RequestCallback<Void>() {
        override fun onError(throwable: Throwable) {
            callback?.invoke(MethodResult.Unsuccessful.Rejected(ApiResult(throwable)))
        }

        override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {
            when {
                networkResponse.isSuccessful -> callback?.invoke(MethodResult.Unsuccessful.Empty.EMPTY)

                else -> callback?.invoke(MethodResult.Unsuccessful.Rejected(ApiResult(networkResponse)))
            }
        }
    }

    /**
     * Unlike the other callbacks, this one delivers a MethodResult.Result that can carry data. A
     * thrown error becomes Result.Error rather than Rejected.
     */
    class AlertsFetchCallback(private val callback: ((MethodResult.Result<List<DeviceInfo2>>) -> Unit)?,
                              private val mapper: AlertMapper): RequestCallback<AlertListV6Dto>() {
        override fun onError(throwable: Throwable) {
            callback?.invoke(MethodResult.Result.Error(ApiResult(throwable)))
        }

        override fun onSuccess(networkResponse: GenericNetworkResponse<AlertListV6Dto>) {
            // With no callback there is no one to receive the list, so the response is neither
            // mapped nor inspected.
            val callback = callback ?: return
            val apiErr = when {
                // The return inside the inline let leaves onSuccess as soon as Success is
                // delivered, so the final invoke runs only for errors. A successful response with
                // a null model falls through to Error.
                networkResponse.isSuccessful -> networkResponse.model?.let {
                    // Mapping takes two steps: toAlertV6List turns the DTO into a list, then
                    // toAlert converts each element. If toAlertV6List yields no elements, Success
                    // carries an empty list.
                    return callback.invoke(MethodResult.Result.Success(mapper.toAlertV6List(it).map { mapper.toAlert(it) }))
                } ?: MethodResult.Result.Error(ApiResult(networkResponse))

                else -> MethodResult.Result.Error(ApiResult(networkResponse))
            }
            callback.invoke(apiErr)
        }
    }

    class AlertSaveCallback(private val callback: ((MethodResult.Unsuccessful) -> Unit)?): RequestCallback<Void>() {
        override fun onError(throwable: Throwable) {
            callback?.invoke(MethodResult.Unsuccessful.Rejected(ApiResult(throwable)))
        }

        override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {
            when {
                networkResponse.isSuccessful -> callback?.invoke(MethodResult.Unsuccessful.Empty.EMPTY)

                else -> callback?.invoke(MethodResult.Unsuccessful.Rejected(ApiResult(networkResponse)))
            }
        }
    }

    /**
     * Handles createAlert and, like AlertUpdateCallback, ignores the returned body.
     */
    class AlertBatchCallback(private val callback: ((MethodResult.Unsuccessful) -> Unit)?): RequestCallback<AlertListV6Dto>() {
        override fun onError(throwable: Throwable) {
            callback?.invoke(MethodResult.Unsuccessful.Rejected(ApiResult(throwable)))
        }

        override fun onSuccess(networkResponse: GenericNetworkResponse<AlertListV6Dto>) {
            when {
                networkResponse.isSuccessful -> callback?.invoke(MethodResult.Unsuccessful.Empty.EMPTY)

                else -> callback?.invoke(MethodResult.Unsuccessful.Rejected(ApiResult(networkResponse)))
            }
        }
    }
}
