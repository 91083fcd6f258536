/*
 * Serves alert requests for the selected location by turning each one into a locationApi call on
 * the network client. The outcome of that call becomes an ApiResult passed to the caller's
 * callback. Every method first reads the active location from the account store. When there is
 * none, the callback gets an UnknownApiError at once, on the calling thread, and nothing is sent.
 * Mutating calls report Success(true) or an error with the rejection's message, while fetching
 * returns the device list.
 */
package myq.sdk.internal.api.alert

import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.communication.ApiCommunicator
import myq.sdk.common.misc.utils.identity
import myq.sdk.data.model.DeviceInfo2
import myq.sdk.data.model.communication.method.base.MethodResult
import myq.sdk.external.api.model.ApiError
import myq.sdk.internal.api.ApiResult
import myq.sdk.internal.api.account.data.AccountDataImpl
import myq.sdk.internal.api.account.data.AccountDataStore

/**
 * The collaborators default to MyQTools.networkClient and a fresh AccountDataImpl. Passing others
 * lets the service run against a different client or store.
 */
class AlertService(
    private val networkClient: ApiCommunicator = MyQTools.networkClient,
    private val accountDataInteractor: AccountDataStore = AccountDataImpl()
) : AlertApi {
    /**
     * Acknowledging a batch of alerts is sent as shareDevices for the active location. The list is
     * passed through as given, with no check for an empty list.
     */
    override fun acknowledgeAlerts(
        alerts: List<DeviceInfo2>,
        callback: (ApiResult<ApiError, Boolean>) -> Unit
    ) {
        // The elvis fallback runs whenever this let block evaluates to null: when there is no
        // active location, and also if shareDevices itself returns null.
        accountDataInteractor.getActiveLocation()?.let {
            // An Empty outcome, though grouped under Unsuccessful, counts as success here and
            // yields Success(true); Rejected becomes an error.
            networkClient.locationApi.shareDevices(alerts, it, { result ->
                when (result) {
                    is MethodResult.Unsuccessful.Empty -> callback(ApiResult.Success(true))
                    is MethodResult.Unsuccessful.Rejected -> {
                        // Only the rejection's errorMessage is kept when it is wrapped as
                        // UnknownApiError.
                        callback(
                            ApiResult.Error(
                                ApiError.UnknownApiError(
                                    result.error.errorMessage
                                )
                            )
                        )
                    }
                }
            })
        } ?: callback(ApiResult.Error(ApiError.UnknownApiError("No Active Account Found")))
    }

    /**
     * Reads the alert list through getSharedDevices and hands the devices back as they arrive,
     * with no filtering or sorting.
     */
    override fun fetchAlerts(callback: (ApiResult<ApiError, List<DeviceInfo2>>) -> Unit) {
        accountDataInteractor.getActiveLocation()?.let {
            // Unlike the mutating calls, this one matches Result.Success and Result.Error, and the
            // success value is passed through unchanged. identity() is applied to the call's
            // return value, which is what the let block yields to the elvis check.
            networkClient.locationApi.getSharedDevices(it, { result ->
                when (result) {
                    is MethodResult.Result.Success -> callback(ApiResult.Success(result.value))
                    is MethodResult.Result.Error -> callback(
                        ApiResult.Error(
                            ApiError.UnknownApiError(
                                result.error.errorMessage
                            )
                        )
                    )
                }
            }).identity()
        } ?: callback(ApiResult.Error(ApiError.UnknownApiError("No Active Account Found")))
    }

    /**
     * Dismissal by id goes through revokeDevice with the raw id string; no blank check is made.
     */
    override fun dismissAlertById(
        alertId: String,
        callback: (ApiResult<ApiError, Boolean>) -> Unit
    ) {
        accountDataInteractor.getActiveLocation()?.let {
            networkClient.locationApi.revokeDevice(alertId, it, { result ->
                when (result) {
                    is MethodResult.Unsuccessful.Empty -> callback(ApiResult.Success(true))
                    is MethodResult.Unsuccessful.Rejected -> {
                        callback(
                            ApiResult.Error(
                                ApiError.UnknownApiError(
                                    result.error.errorMessage
                                )
                            )
                        )
                    }
                }
            })
        } ?: callback(ApiResult.Error(ApiError.UnknownApiError("No Active Account Found")))
    }

    /**
     * Dismissing a single alert object calls shareDevice, not revokeDevice as dismissAlertById
     * does, with the same Empty-as-success mapping.
     */
    override fun dismissAlert(
        alert: DeviceInfo2,
        callback: (ApiResult<ApiError, Boolean>) -> Unit
    ) {
        accountDataInteractor.getActiveLocation()?.let {
            networkClient.locationApi.shareDevice(alert, it, { result ->
                when (result) {
                    is MethodResult.Unsuccessful.Empty -> callback(ApiResult.Success(true))
                    is MethodResult.Unsuccessful.Rejected -> {
                        callback(
                            ApiResult.Error(
                                ApiError.UnknownApiError(
                                    result.error.errorMessage
                                )
                            )
                        )
                    }
                }
            })
        } ?: callback(ApiResult.Error(ApiError.UnknownApiError("No Active Account Found")))
    }

    /**
     * Ids may include nulls. The list goes to revokeDevices as given, so any null handling is left
     * to that call.
     */
    override fun deleteAlertsByIds(
        alertIds: List<String?>,
        callback: (ApiResult<ApiError, Boolean>) -> Unit
    ) {
        accountDataInteractor.getActiveLocation()?.let {
            networkClient.locationApi.revokeDevices(alertIds, it, { result ->
                when (result) {
                    is MethodResult.Unsuccessful.Empty -> callback(ApiResult.Success(true))
                    is MethodResult.Unsuccessful.Rejected -> {
                        callback(
                            ApiResult.Error(
                                ApiError.UnknownApiError(
                                    result.error.errorMessage
                                )
                            )
                        )
                    }
                }
            })
        } ?: callback(ApiResult.Error(ApiError.UnknownApiError("No Active Account Found")))
    }

    /**
     * Snoozing sends the alerts to unshareDevices. Success means an Empty outcome, the same as in
     * every other mutation here.
     */
    override fun snoozeAlerts(
        alerts: List<DeviceInfo2>,
        callback: (ApiResult<ApiError, Boolean>) -> Unit
    ) {
        accountDataInteractor.getActiveLocation()?.let {
            networkClient.locationApi.unshareDevices(alerts, it, { result ->
                when (result) {
                    is MethodResult.Unsuccessful.Empty -> callback(ApiResult.Success(true))
                    is MethodResult.Unsuccessful.Rejected -> {
                        callback(
                            ApiResult.Error(
                                ApiError.UnknownApiError(
                                    result.error.errorMessage
                                )
                            )
                        )
                    }
                }
            })
        } ?: callback(ApiResult.Error(ApiError.UnknownApiError("No Active Account Found")))
    }

    /**
     * Marking one alert read calls updateSharedDevice with the whole alert object rather than an
     * id.
     */
    override fun markAlertRead(
        alert: DeviceInfo2,
        callback: (ApiResult<ApiError, Boolean>) -> Unit
    ) {
        accountDataInteractor.getActiveLocation()?.let {
            networkClient.locationApi.updateSharedDevice(alert, it, { result ->
                when (result) {
                    is MethodResult.Unsuccessful.Empty -> callback(ApiResult.Success(true))
                    is MethodResult.Unsuccessful.Rejected -> {
                        callback(
                            ApiResult.Error(
                                ApiError.UnknownApiError(
                                    result.error.errorMessage
                                )
                            )
                        )
                    }
                }
            })
        } ?: callback(ApiResult.Error(ApiError.UnknownApiError("No Active Account Found")))
    }
}
