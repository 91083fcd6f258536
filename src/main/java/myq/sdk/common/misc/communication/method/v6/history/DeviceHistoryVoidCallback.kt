/*
 * Adapts a device history request that returns no body into a MethodResult.Unsuccessful for an
 * optional listener; DeviceHistoryMethod.fetchFilteredHistory uses it.
 */
package myq.sdk.common.misc.communication.method.v6.history

import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.network.GenericNetworkResponse
import myq.sdk.data.model.communication.Communication
import myq.sdk.data.model.communication.method.base.MethodResult

class DeviceHistoryVoidCallback(private val callback: ((MethodResult.Unsuccessful) -> Unit)?)
    : RequestCallback<Void>() {

    /**
     * A thrown error and a non-successful response both end as Rejected; only the wrapped source
     * differs.
     */
    override fun onError(throwable: Throwable) {
        callback?.invoke(MethodResult.Unsuccessful.Rejected(
                Communication.ApiResult(throwable)))
    }

    override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {
        callback?.apply {
            // Nothing comes back on success, so the EMPTY constant is reported.
            if (networkResponse.isSuccessful) {
                invoke(MethodResult.Unsuccessful.Empty.EMPTY)
            } else {
                invoke(
                        MethodResult.Unsuccessful.Rejected(
                                Communication.ApiResult(networkResponse)
                        )
                )
            }
        }
    }
}
