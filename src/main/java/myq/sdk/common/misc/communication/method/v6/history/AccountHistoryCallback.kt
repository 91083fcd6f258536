/*
 * Turns the outcome of an account history page request into a MethodResult.Result and hands it to
 * an optional listener. AccountHistoryMethod creates one of these for each page request. It passes
 * itself so the response body can be mapped with its mapper, along with the account id the request
 * was made for.
 */
package myq.sdk.common.misc.communication.method.v6.history

import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.model.v6.history.account.AccountHistoryListV6Dto
import com.veldetro.network.framework.network.GenericNetworkResponse
import myq.sdk.data.model.communication.Communication
import myq.sdk.data.model.communication.method.base.MethodResult
import myq.sdk.data.model.v6.history.AccountHistoryItem

/**
 * When the callback is null, every outcome is dropped without any mapping.
 */
class AccountHistoryCallback(private val callback: ((MethodResult.Result<AccountHistoryItem>) -> Unit)?,
                             private val method: AccountHistoryMethod,
                             private val accountId: String)
    : RequestCallback<AccountHistoryListV6Dto>() {

    override fun onError(throwable: Throwable) {
        callback?.invoke(MethodResult.Result.Error(
                Communication.ApiResult(throwable)))
    }

    override fun onSuccess(networkResponse: GenericNetworkResponse<AccountHistoryListV6Dto>) {
        callback?.apply {
            val result =
                    if (networkResponse.isSuccessful) {
                        // A successful response with no body still becomes an Error that wraps the
                        // response, so Success is only ever built from a parsed body.
                        networkResponse.model?.let {
                            MethodResult.Result.Success(
                                    method.mapper.mapHistory(accountId, it)
                            )
                        } ?: MethodResult.Result.Error(
                                Communication.ApiResult(networkResponse)
                        )
                    } else {
                        MethodResult.Result.Error(
                                Communication.ApiResult(networkResponse)
                        )
                    }

            invoke(result)
        }
    }
}
