/*
 * Defines the common shape of device-request methods. Subclasses must implement requestDevice and
 * may override the two fetch methods. They report outcomes through the protected helpers, which
 * wrap either a network response or a thrown error in a Communication.ApiResult for the caller's
 * ResultCallback.
 */
package myq.sdk.common.misc.communication.method

import com.veldetro.network.framework.network.GenericNetworkResponse
import myq.sdk.data.model.communication.Communication
import myq.sdk.data.model.communication.Communication.ResultCallback
import myq.sdk.data.model.devices.EthernetGateway

abstract class BaseCommunicationMethod {

    interface DeviceResultCallback {
        fun onResult(result: Communication.ApiResult, device: EthernetGateway?)
    }

    /**
     * Empty by default, so a subclass that does not override it never invokes the callback.
     */
    open fun fetchBySerialNumber(serialNumber: String, callback: DeviceResultCallback) {}

    open fun fetchByDeviceId(deviceId: String, callback: ResultCallback) {}

    abstract fun requestDevice(
        serialNumber: String?,
        deviceType: String?,
        deviceId: String?,
        callback: ResultCallback
    )

    protected fun <T> dispatchResponse(
        networkResponse: GenericNetworkResponse<T>,
        callback: ResultCallback
    ) {
        callback.onResult(Communication.ApiResult(networkResponse))
    }

    protected fun dispatchError(
        throwable: Throwable,
        callback: ResultCallback
    ) {
        callback.onResult(Communication.ApiResult(throwable))
    }
}
