/*
 * Sends open, close, learn-mode and rename requests for a device through DeviceManagementApi and
 * reports each outcome as a Communication.ApiResult. Every public method makes one asynchronous
 * call that passes an account id as the gateway id. Each call gets an anonymous RequestCallback
 * whose two branches lead into deliverResponse or deliverError. Both helpers end in the caller's
 * single onResult, so callers tell success from failure only by inspecting the ApiResult. The
 * injected service is the only state and is never reassigned.
 */
package myq.sdk.common.misc.communication.method

import com.veldetro.network.framework.RequestCallback
import com.veldetro.network.framework.model.vgdoservice.body.UpdateNameBody
import com.veldetro.network.framework.network.GenericNetworkResponse
import com.veldetro.network.framework.service.api.v6.devices.DeviceManagementApi
import myq.sdk.data.model.Device2
import myq.sdk.data.model.communication.Communication

internal class DeviceCommands(remoteService: DeviceManagementApi) {
    /**
     * Held as a val, so every command in this class goes through the one API instance given at
     * construction.
     */
    private val service = remoteService

    /**
     * Generic over the body type so any response can be wrapped; the whole response, not a
     * Boolean, reaches the caller, which leaves status checks to ApiResult.
     */
    private fun <T> deliverResponse(networkResponse: GenericNetworkResponse<T>, callback: Communication.ResultCallback) {
        callback.onResult(Communication.ApiResult(networkResponse))
    }

    /**
     * The throwable is wrapped rather than rethrown, so errors reach the caller through the same
     * onResult as successes.
     */
    private fun deliverError(throwable: Throwable, callback: Communication.ResultCallback) {
        callback.onResult(Communication.ApiResult(throwable))
    }

    fun closeDevice(device: Device2, callback: Communication.ResultCallback) {
        // The request is addressed only by the pair of the Device2's accountId, sent as gatewayId,
        // and its deviceId; no body is sent.
        service.closeDevice(gatewayId = device.accountId, deviceId = device.deviceId, requestCallback = object : RequestCallback<Void>() {
            override fun onError(throwable: Throwable) {
                deliverError(throwable, callback)
            }

            override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {
                deliverResponse(networkResponse, callback)
            }
        })
    }

    fun enterLearnMode(device: Device2, callback: Communication.ResultCallback) {
        // Sends the Device2's deviceId, whereas the overload below puts a serial number in the
        // same deviceId slot of enterAllLearnMode.
        service.enterAllLearnMode(gatewayId = device.accountId, deviceId = device.deviceId, requestCallback = object : RequestCallback<Void>() {
            override fun onError(throwable: Throwable) {
                deliverError(throwable, callback)
            }

            override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {
                deliverResponse(networkResponse, callback)
            }
        })
    }

    /**
     * Puts the opener into learn mode (the remote-opener set-up's request), keyed by account and
     * serial number rather than by a Device2.
     */
    fun enterLearnMode(accountId: String, serialNumber: String, callback: Communication.ResultCallback) {
        // Calls the same enterAllLearnMode as the Device2 overload; only the source of the two ids
        // differs.
        service.enterAllLearnMode(gatewayId = accountId, deviceId = serialNumber, requestCallback = object : RequestCallback<Void>() {
            override fun onError(throwable: Throwable) {
                deliverError(throwable, callback)
            }

            override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {
                deliverResponse(networkResponse, callback)
            }
        })
    }

    fun openDevice(device: Device2, callback: Communication.ResultCallback) {
        service.openDevice(gatewayId = device.accountId, deviceId = device.deviceId, requestCallback = object : RequestCallback<Void>() {
            override fun onError(throwable: Throwable) {
                deliverError(throwable, callback)
            }

            override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {
                deliverResponse(networkResponse, callback)
            }
        })
    }

    /**
     * Only the name body is sent.
     */
    fun renameDevice(accountId: String, deviceId: String, body: UpdateNameBody, callback: Communication.ResultCallback) {
        service.renameDevice(gatewayId = accountId, deviceId = deviceId, updateNameBody = body, requestCallback = object : RequestCallback<Void>() {
            override fun onError(throwable: Throwable) {
                deliverError(throwable, callback)
            }

            override fun onSuccess(networkResponse: GenericNetworkResponse<Void>) {
                deliverResponse(networkResponse, callback)
            }
        })
    }
}
