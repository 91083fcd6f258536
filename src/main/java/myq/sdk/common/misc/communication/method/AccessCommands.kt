package myq.sdk.common.misc.communication.method

import androidx.lifecycle.MutableLiveData
import com.veldetro.network.ApiVersion
import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.ServiceProvider
import com.veldetro.network.framework.network.GenericNetworkResponse
import com.veldetro.utility.helpers.Logger
import myq.sdk.data.model.communication.Communication

internal class AccessCommands(private val networkFramework: ServiceProvider) {

    /**
     * Makes the revoke access API call for the given user device.
     *
     * @param apiVersion not used; the request always uses [ApiVersion.v5_3]
     * @param userDeviceId the user device whose access is revoked
     * @param liveData set to true while the request is in progress and to false when it ends
     * @param callback Network callback
     */
    fun revokeUserDeviceAccess(apiVersion: ApiVersion, userDeviceId: String, liveData: MutableLiveData<Boolean?>?, callback: (Boolean) -> Unit) {
        // postValue(true) runs before the request is issued. Each handler path posts false before
        // invoking the callback, so that call has already happened when the callback runs.
        liveData?.postValue(true)
        networkFramework.accessServiceApi.revokeUserDeviceAccess(ApiVersion.v5_3, userDeviceId, RevokeAccessHandler(liveData, callback))
    }

    class RevokeAccessHandler(private val liveData: MutableLiveData<Boolean?>?, private val callback: (Boolean) -> Unit) :
            RequestCallback<Void>() {
        override fun onError(throwable: Throwable) {
            Logger.errorObject(this, "Call to revokeUserDeviceAccess failed" + throwable.message)
            liveData?.postValue(false)
            callback.invoke(false)
        }

        override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {
            liveData?.postValue(false)
            val result = Communication.ApiResult(networkResponse)
            // On success the callback gets result.isEmptyError rather than a fixed true, so the
            // reported value depends on the response.
            callback.invoke(result.isEmptyError)
        }
    }
}
