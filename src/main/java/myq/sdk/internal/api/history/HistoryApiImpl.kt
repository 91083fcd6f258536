/*
 * Wraps the network client's account history calls so that each one reports through an ApiResult
 * callback. getHistoryEntry and updateHistoryEntry both go through sendHistoryRequest: the first
 * passes no continuation, and the second passes the token from the item it is given.
 * clearHistoryEntry calls fetchHistory and maps its answer separately.
 */
package myq.sdk.internal.api.history

import myq.sdk.common.misc.MyQTools
import myq.sdk.common.misc.communication.ApiCommunicator
import myq.sdk.common.misc.utils.identity
import myq.sdk.data.model.communication.method.base.MethodResult
import myq.sdk.data.model.v6.history.AccountHistoryItem
import myq.sdk.external.api.model.ApiError
import myq.sdk.internal.api.ApiResult

class HistoryApiImpl(private val networkClient: ApiCommunicator = MyQTools.networkClient) :
    HistoryApi {

    /**
     * Success passes the page through unchanged. Any error becomes UnknownApiError built from the
     * error's errorMessage.
     */
    private fun sendHistoryRequest(
        accountId: String,
        continuation: String?,
        callback: (ApiResult<ApiError, AccountHistoryItem>) -> Unit
    ) = networkClient.accountHistoryApi.fetchHistoryPage(accountId, continuation) { result ->
        val apiResult: ApiResult<ApiError, AccountHistoryItem> = when (result) {
            is MethodResult.Result.Success -> ApiResult.Success(result.value)
            is MethodResult.Result.Error -> ApiResult.Error(
                ApiError.UnknownApiError(result.error.errorMessage)
            )
        }
        callback(apiResult).identity()
    }

    override fun clearHistoryEntry(accountId: String, callback: (ApiResult<ApiError, Boolean>) -> Unit) =
        networkClient.accountHistoryApi.fetchHistory(accountId) { playerResult ->
            (
                when (playerResult) {
                    // An Empty answer is reported as Success(true). A Rejected answer becomes
                    // UnknownApiError with its message.
                    MethodResult.Unsuccessful.Empty -> callback(ApiResult.Success(true))
                    is MethodResult.Unsuccessful.Rejected -> callback(
                        ApiResult.Error(
                            ApiError.UnknownApiError(playerResult.error.errorMessage)
                        )
                    )
                }
            ).identity()
        }

    override fun updateHistoryEntry(
        from: AccountHistoryItem,
        callback: (ApiResult<ApiError, AccountHistoryItem>) -> Unit
    ) {
        // The item's account id and continuation token select the page that follows it.
        sendHistoryRequest(from.accountId, from.continuationToken, callback)
    }

    override fun getHistoryEntry(
        accountId: String,
        callback: (ApiResult<ApiError, AccountHistoryItem>) -> Unit
    ) {
        sendHistoryRequest(accountId, null, callback)
    }
}
