/*
 * Wraps the network client's device history, Tend session and motion-event calls so that each one
 * reports through an ApiResult callback. Paged history goes through sendDevicesHistoryRequest.
 * fetchHistoryEntries asks for the first page, and addHistoryEntry asks for the next page using
 * the continuation carried on the previous item. fetchHistoryDetails first gets a token from
 * getHistoryToken and calls for motion events only after that succeeds.
 */
package myq.sdk.internal.api.history

import com.veldetro.network.framework.model.tendservices.TendMotionEventsList
import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.communication.ApiCommunicator
import myq.sdk.common.misc.communication.method.DeviceMethods
import myq.sdk.common.misc.utils.identity
import myq.sdk.data.model.communication.method.base.MethodResult
import myq.sdk.data.model.v6.history.DeviceHistoryItem
import myq.sdk.external.api.model.ApiError
import myq.sdk.internal.api.ApiResult

class DeviceHistoryApiImpl(private val networkClient: ApiCommunicator = MyQTools.networkClient) : HistoryListApi {

    /**
     * A successful MethodResult passes its value through unchanged. Any error becomes
     * UnknownApiError built from the error's description, so both paging methods get the same two
     * ApiResult shapes.
     */
    private fun sendDevicesHistoryRequest(
        accountId: String,
        devicesId: List<String>,
        continuation: String?,
        callback: (ApiResult<ApiError, DeviceHistoryItem>) -> Unit
    ) = networkClient.deviceHistoryApi.fetchFilteredHistoryPage(accountId, devicesId, continuation) { result ->
        val apiResult: ApiResult<ApiError, DeviceHistoryItem> = when (result) {
            is MethodResult.Result.Success -> ApiResult.Success(result.value)
            is MethodResult.Result.Error -> ApiResult.Error(
                ApiError.UnknownApiError(result.error.description)
            )
        }
        callback(apiResult).identity()
    }

    /**
     * An Empty answer from fetchFilteredHistory is reported as Success(true). A Rejected answer
     * becomes UnknownApiError carrying its error message.
     */
    override fun clearHistory(accountId: String, callback: (ApiResult<ApiError, Boolean>) -> Unit) =
        networkClient.deviceHistoryApi.fetchFilteredHistory(accountId) { playerResult ->
            (
                when (playerResult) {
                    MethodResult.Unsuccessful.Empty -> callback(ApiResult.Success(true))
                    is MethodResult.Unsuccessful.Rejected -> callback(
                        ApiResult.Error(ApiError.UnknownApiError(playerResult.error.errorMessage))
                    )
                }
            ).identity()
        }

    override fun fetchHistoryEntries(
        accountId: String,
        devicesId: List<String>,
        callback: (ApiResult<ApiError, DeviceHistoryItem>) -> Unit
    ) {
        // Passing a null continuation requests the first page for the given devices.
        sendDevicesHistoryRequest(accountId, devicesId, null, callback)
    }

    override fun getHistoryToken(callback: (ApiResult<ApiError, String>) -> Unit) {
        // The Tend session id is the history token; an empty id is reported as an error.
        val session = networkClient.cameraLegacyApi.createTendLocationRequest()
        if (session.sessionId.isNotEmpty()) {
            callback(ApiResult.Success(session.sessionId))
        } else {
            callback(ApiResult.Error(ApiError.UnknownApiError("")))
        }
    }

    override fun fetchHistoryDetails(
        startDate: String,
        endDate: String,
        callback: (ApiResult<ApiError, TendMotionEventsList>) -> Unit
    ) {
        // The token has to exist before the motion-event request, because it is turned into the
        // auth headers sent with that request.
        getHistoryToken {
            it.onSuccess {
                networkClient.eventsLegacyApi.getMotionEvents(startDate, endDate, "true", "true", DeviceMethods.createAuthHeaders(it)) { success, data ->
                    if (success) {
                        callback(ApiResult.Success(data))
                    } else {
                        callback(ApiResult.Error(ApiError.UnknownApiError("Failed to load associated video")))
                    }
                }
            }
            it.onError {
                // Token errors are forwarded with their own message. For an empty session id, that
                // message is the empty string set in getHistoryToken.
                callback(ApiResult.Error(ApiError.UnknownApiError(it.message)))
            }
        }
    }

    override fun addHistoryEntry(
        from: DeviceHistoryItem,
        callback: (ApiResult<ApiError, DeviceHistoryItem>) -> Unit
    ) {
        // Only an item that still carries a continuation token triggers another request. The
        // request reuses the item's account and device ids, so the next page keeps the same
        // filter.
        if (from.hasContinuationToken) {
            sendDevicesHistoryRequest(from.accountId, from.devicesId, from.continuationToken, callback)
        } else {
            // Nothing more to load: hand back the item with an empty list.
            callback(
                ApiResult.Success(
                    from.copy(data = emptyList())
                )
            )
        }
    }
}
