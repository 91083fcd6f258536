/*
 * Turns the outcome of a device history page request into a MethodResult.Result for an optional
 * listener. DeviceHistoryMethod creates one per request, passing itself, the account id and the
 * device id list. The mapper receives that list as it is, not the comma-joined string that was
 * sent over the network.
 */
package myq.sdk.common.misc.communication.method.v6.history

import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.model.v6.history.device.DeviceHistoryListV6Dto
import com.veldetro.network.framework.network.GenericNetworkResponse
import myq.sdk.data.model.communication.Communication
import myq.sdk.data.model.communication.method.base.MethodResult
import myq.sdk.data.model.v6.history.DeviceHistoryItem

/**
 * When the callback is null, nothing is mapped or delivered.
 */
class DeviceHistoryCallback(private val callback: ((MethodResult.Result<DeviceHistoryItem>) -> Unit)?,
                            private val method: DeviceHistoryMethod,
                            private val accountId: String,
                            private val devicesId: List<String>)
    : RequestCallback<DeviceHistoryListV6Dto>() {

    override fun onError(throwable: Throwable) {
        callback?.invoke(MethodResult.Result.Error(
                Communication.ApiResult(throwable)))
    }

    override fun onSuccess(networkResponse: GenericNetworkResponse<DeviceHistoryListV6Dto>) {
        callback?.apply {
            val result =
                    if (networkResponse.isSuccessful) {
                        // A successful response without a body falls through to an Error that
                        // wraps the response, so Success is only built from a parsed body.
                        networkResponse.model?.let {
                            MethodResult.Result.Success(
                                    method.mapper.mapFromNetwork(accountId, devicesId, it)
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
